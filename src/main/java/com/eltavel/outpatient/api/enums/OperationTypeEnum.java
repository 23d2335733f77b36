package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Operation that a payment record records.
 */
@Getter
@AllArgsConstructor
public enum OperationTypeEnum {

    /**
     * Sole constant; code 1 is what a payment record stores.
     */
    PAYMENT(1, "支付");

    private final Integer value;
    private final String name;
}
