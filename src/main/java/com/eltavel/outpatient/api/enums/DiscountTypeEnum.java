package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kind of coupon, as the coupon centre names it in its types field.
 */
@Getter
@AllArgsConstructor
public enum DiscountTypeEnum {

    MJ_DISCOUNT("1", "满减券"),
    ZK_DISCOUNT("2", "折扣券"),
    LB_DISCOUNT("3", "礼包券");

    /**
     * String codes compared against the coupon centre's types field, not integers.
     */
    private final String value;
    private final String name;
}
