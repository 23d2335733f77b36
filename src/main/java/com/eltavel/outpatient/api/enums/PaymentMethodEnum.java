/*
 * Defines a single payment channel, WeChat Pay, stored as integer value 1.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Payment channel of a payment.
 */
@Getter
@AllArgsConstructor
public enum PaymentMethodEnum {

    PAY_WECHAT(1, "微信支付");

    private final Integer value;
    private final String name;
}
