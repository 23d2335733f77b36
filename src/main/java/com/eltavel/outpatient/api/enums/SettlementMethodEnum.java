/*
 * Defines a single settlement method, self-funded, stored as integer value 1.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Settlement method of a payment.
 */
@Getter
@AllArgsConstructor
public enum SettlementMethodEnum {

    STATUS_SELF_FUNDED(1, "自费");

    private final Integer value;
    private final String name;
}
