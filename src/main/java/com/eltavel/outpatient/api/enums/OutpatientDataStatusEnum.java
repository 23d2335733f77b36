package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of an outpatient data row.
 */
@Getter
@AllArgsConstructor
public enum OutpatientDataStatusEnum {

    NORMAL(1, "正常"),
    /**
     * Invalid (voided) rows hold 0, and normal rows hold 1.
     */
    INVALID(0, "作废");

    private final Integer value;
    private final String name;
}
