package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

import java.util.Date;

/**
 * Payment notification that marks the orders of one payment order number as paid.
 */
@Data
public class PaymentOrderUpdateDTO {

    private String outTradeNo;
    private String transactionId;
    private Date payTime;
    /**
     * Delivery status value; DeliveryStatusEnum defines 0 as needing delivery and 1 as shipped.
     */
    private Integer deliveryStatus;
    private String deliverystationno;
    private String bakValue;
    private String bakJsonStr;
    private String sourceName;
}
