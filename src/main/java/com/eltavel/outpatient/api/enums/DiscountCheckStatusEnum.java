package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Whether a coupon's gift-package item is still available.
 */
@Getter
@AllArgsConstructor
public enum DiscountCheckStatusEnum {

    /**
     * Only the 0 (no) state has a constant here.
     */
    NO(0, "否");

    private final Integer value;
    private final String name;
}
