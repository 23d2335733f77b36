package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of an outpatient order row.
 */
@Getter
@AllArgsConstructor
public enum OutOrderStatusEnum {

    /**
     * Only the normal status, code 1, is defined for orders.
     */
    NORMAL(1, "正常");

    private final Integer value;
    private final String name;
}
