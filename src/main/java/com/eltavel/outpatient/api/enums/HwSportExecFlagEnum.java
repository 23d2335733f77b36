package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How a stored health-data row holds its value: a measured number, a status list, or an integer status code.
 */
@Getter
@AllArgsConstructor
public enum HwSportExecFlagEnum {

    DATA_COLLECTION("1", "采集数据"),
    DATA_COLLECTION_STATUS("2", "采集状态"),
    DATA_COLLECTION_STATUS_INTEGER("3", "采集状态(整数)");

    /**
     * Codes are the strings 1 to 3, not integers, so compare with equals.
     */
    private final String value;
    private final String name;
}
