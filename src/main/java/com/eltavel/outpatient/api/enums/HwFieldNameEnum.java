/*
 * Maps each health-data field name to its display name, covering both the measured fields of
 * HwCollectionUnitEnum and the status-code fields of HwStatusDataEnum; getEnumLabel scans values()
 * in order for an exact, case-sensitive match.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Display name of each health-data field.
 */
@Getter
@AllArgsConstructor
public enum HwFieldNameEnum {

    STEPS("steps", "步数"),
    DISTANCE("distance", "距离"),
    CALORIES("calories", "热量"),
    BPM("bpm", "心率"),
    SYSTOLIC_PRESSURE("systolic_pressure", "收缩压"),
    DIASTOLIC_PRESSURE("diastolic_pressure", "舒张压"),
    SPHYGMUS("sphygmus", "脉搏"),
    LEVEL("level", "血糖"),
    SATURATION("saturation", "血氧饱和度"),
    TEMPERATURE("temperature", "体温"),
    BODY_WEIGHT("body_weight", "体重"),
    HEIGHT("height", "身高"),
    BMI("bmi", "BMI"),
    BODY_FAT_RATE("body_fat_rate", "体脂率"),
    MUSCLE_MASS("muscle_mass", "肌肉量"),
    BASAL_METABOLISM("basal_metabolism", "基础代谢"),
    SCORE("score", "压力分数"),
    /**
     * From this entry on, the entries match HwStatusDataEnum one for one, with the same keys and
     * labels.
     */
    BEFORE_MEASURE_ACTIVITIES("before_measure_activities", "测量前活动"),
    GRADE("grade", "压力等级"),
    MEASURE_TYPE("measure_type", "测量类型"),
    MEASUREMENT_ANOMALY_FLAG("measurement_anomaly_flag", "测量异常标识"),
    SLEEP_STATE("sleep_state", "睡眠状态"),
    ON_OFF_BED_STATE("on_off_bed_state", "在离床状态"),
    MEASURE_TIME("measure_time", "测量时间段");

    private final String value;
    private final String label;

    public static HwFieldNameEnum getEnumLabel(String value) {
        for (HwFieldNameEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        // An unknown or null name returns null, so a caller needs a fallback label.
        return null;
    }
}
