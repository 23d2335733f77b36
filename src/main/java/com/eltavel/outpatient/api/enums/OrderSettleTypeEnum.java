package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Settlement type of an order; code is stored in the order's settleTypeCode.
 */
@Getter
@AllArgsConstructor
public enum OrderSettleTypeEnum {

    /**
     * Integer value 1 and string code 01 are distinct; settleTypeCode stores the code.
     */
    CASH_SELF(1, "现金自费", "01");

    private final Integer value;
    private final String name;
    private final String code;
}
