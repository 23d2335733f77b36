/*
 * Defines a single payment type, online payment, stored as integer value 1.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How a payment was made.
 */
@Getter
@AllArgsConstructor
public enum PaymentTypeEnum {

    ONLINE_PAYMENT(1, "线上支付");

    private final Integer value;
    private final String name;
}
