/*
 * Pairs one coupon a patient holds with its usage window, spend threshold and discount terms, and
 * lists the order items it was checked against.
 */
package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * A coupon of the patient with the order items it may apply to.
 */
@Data
public class CheckDiscountTotalVo {

    private Integer payId;
    private String type;
    private Integer mallCouponsId;
    private String mallCouponsName;
    private String payTime;
    private String useStartTime;
    private String useEndTime;
    private Integer countDownDays;
    private Integer patientId;
    private String patientName;
    private BigDecimal minimumAmount;
    private Integer discountRate;
    private BigDecimal reductionAmount;
    private String itemNames;
    /**
     * One row per order item checked, each carrying its own allowed flag and fail reason.
     */
    private List<CheckDiscountVo> detailList;
}
