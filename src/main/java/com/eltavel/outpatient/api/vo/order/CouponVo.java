/*
 * Lombok data bean for one bought coupon, with its validity window, discount terms and
 * gift-package items.
 */
package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * A coupon that a patient bought, as the coupon centre answers it.
 */
@Data
public class CouponVo {

    private Integer id;
    private Integer mallCouponsId;
    private String mallCouponsName;
    private String types;
    private String destroyStatus;
    private String payTime;
    private String useStartTime;
    private String useEndTime;
    private String hisPatientName;
    private BigDecimal minimumAmount;
    /**
     * Kept as text here, while CheckDiscountTotalVo holds the rate as an Integer, so copying
     * between them needs a conversion.
     */
    private String discountRate;
    private BigDecimal reductionAmount;
    private List<ConponsPayDetails> conponsPayDetailsList;
}
