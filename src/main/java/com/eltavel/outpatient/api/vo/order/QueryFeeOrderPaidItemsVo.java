/*
 * Flat row joining one fee item to its order and the order's payment, so the order and payment
 * fields repeat on every item of the same order.
 */
package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A fee item of an order, with the order's payment.
 */
@Data
public class QueryFeeOrderPaidItemsVo {
    private String orderNo;
    private String orderType;
    private String orderEntryName;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String payOrderNo;
    private Integer paymentStatus;
    private BigDecimal actualPayment;
    private Date paymentTime;
    /**
     * Fields from here down describe the fee item itself rather than its order.
     */
    private String name;
    private String spec;
    private String insuranceDrugCode;
    private String level;
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
}
