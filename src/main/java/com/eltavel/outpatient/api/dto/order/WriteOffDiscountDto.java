/*
 * Names one coupon to write off against an order by its payment, payment detail and mall coupon
 * ids, along with the order total and the reduction amount.
 */
package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

import java.math.BigDecimal;

/**
 * A coupon to write off against one order.
 */
@Data
public class WriteOffDiscountDto {

    private Integer tenantId;
    private String operatorName;
    private String orderNo;
    private String type;
    private Integer payId;
    private Integer payDetailId;
    private Integer mallCouponsId;
    private BigDecimal totalAmount;
    private BigDecimal reductionAmount;
}
