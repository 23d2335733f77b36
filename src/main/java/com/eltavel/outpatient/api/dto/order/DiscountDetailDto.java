package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * One gift-package item of a coupon payment, sent to the coupon centre on write-off.
 */
@Data
public class DiscountDetailDto {

    private Integer id;
    /**
     * Availability of the gift-package item; DiscountCheckStatusEnum defines 0 as no.
     */
    private Integer checkStatus;
    private String operator;
}
