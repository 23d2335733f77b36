/*
 * Maps each measured health-data field name to the unit it is shown in; getEnumLabel finds the
 * entry by scanning values() and comparing the field name string.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Unit of each measured health-data field.
 */
@Getter
@AllArgsConstructor
public enum HwCollectionUnitEnum {

    STEPS("steps", "步"),
    DISTANCE("distance", "m"),
    CALORIES("calories", "kcal"),
    BPM("bpm", "次/分"),
    SYSTOLIC_PRESSURE("systolic_pressure", "mmHg"),
    DIASTOLIC_PRESSURE("diastolic_pressure", "mmHg"),
    SPHYGMUS("sphygmus", "次/分"),
    LEVEL("level", "mmol/L"),
    SATURATION("saturation", "%"),
    TEMPERATURE("temperature", "℃"),
    BODY_WEIGHT("body_weight", "kg"),
    HEIGHT("height", "m"),
    BMI("bmi", "kg/m²"),
    BODY_FAT_RATE("body_fat_rate", "%"),
    MUSCLE_MASS("muscle_mass", "kg"),
    BASAL_METABOLISM("basal_metabolism", "kcal/天"),
    SCORE("score", "分");

    private final String value;
    private final String label;

    public static HwCollectionUnitEnum getEnumLabel(String value) {
        for (HwCollectionUnitEnum item : values()) {
            // item.value is never null, so a null argument matches nothing; the match is exact and
            // case-sensitive.
            if (item.value.equals(value)) {
                return item;
            }
        }
        // Status fields such as grade have no unit entry here, so they return null; callers must
        // check before reading the label.
        return null;
    }
}
