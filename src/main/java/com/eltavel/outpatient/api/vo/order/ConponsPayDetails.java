package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

/**
 * A gift-package item of a bought coupon, as the coupon centre answers it.
 */
@Data
public class ConponsPayDetails {

    /**
     * The id is a Long, while treatmentId is an Integer like CheckDiscountVo.treatmentId.
     */
    private Long id;
    private Integer treatmentId;
    private String chargeItemName;
}
