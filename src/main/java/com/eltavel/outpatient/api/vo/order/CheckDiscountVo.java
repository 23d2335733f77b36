package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;

/**
 * An order item with what a coupon would take off it.
 */
@Data
public class CheckDiscountVo {

    private String orderNo;
    private Integer treatmentId;
    private String treatmentName;
    private BigDecimal price;
    private BigDecimal totalAmount;
    private BigDecimal reductionAmount;
    private BigDecimal discountAmount;
    private Integer allowFlag;
    private String failReason;
    /**
     * Long, like ConponsPayDetails.id, so matching the two needs no conversion.
     */
    private Long payDetailId;
}
