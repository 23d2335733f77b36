/*
 * Lists the seven health-data field names whose values are status codes; getEnumLabel scans
 * values() for an exact, case-sensitive key match.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Health-data fields whose integer values are status codes, labelled by the dictionary of the same type.
 */
@Getter
@AllArgsConstructor
public enum HwStatusDataEnum {

    BEFORE_MEASURE_ACTIVITIES("before_measure_activities", "测量前活动"),
    GRADE("grade", "压力等级"),
    MEASURE_TYPE("measure_type", "测量类型"),
    MEASUREMENT_ANOMALY_FLAG("measurement_anomaly_flag", "测量异常标识"),
    SLEEP_STATE("sleep_state", "睡眠状态"),
    ON_OFF_BED_STATE("on_off_bed_state", "在离床状态"),
    MEASURE_TIME("measure_time", "测量时间段");

    private final String value;
    private final String label;

    public static HwStatusDataEnum getEnumLabel(String value) {
        for (HwStatusDataEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        // A null result means the name is not one of these status fields, for example a measured
        // field such as steps.
        return null;
    }
}
