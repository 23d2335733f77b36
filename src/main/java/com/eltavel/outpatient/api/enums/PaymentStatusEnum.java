package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Payment status of an order, a payment or a payment record.
 */
@Getter
@AllArgsConstructor
public enum PaymentStatusEnum {

    /**
     * Codes rise with progress: 0 needs payment, 1 pending, 2 paid.
     */
    PAYMENT_REQUIRED(0, "需付款"),
    PAYMENT_PENDING(1, "待支付"),
    PAYMENT_COMPLETED(2, "已支付");

    private final Integer value;
    private final String name;
}
