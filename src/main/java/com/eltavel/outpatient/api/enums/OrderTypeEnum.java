/*
 * Lists the fourteen kinds of outpatient order, each with the string code stored in orderType, the
 * fee item name and a description; getEnum turns a stored code back into its entry.
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kind of an outpatient order; value is stored in the order's orderType, name is the fee item's name.
 */
@Getter
@AllArgsConstructor
public enum OrderTypeEnum {

    /**
     * Codes are the strings "1" to "14" and are compared with equals, so a numeric order type has
     * to be turned into its string form before lookup.
     */
    REGISTERED_ORDINARY_ORDERS("1", "挂号费", "挂号订单"),
    PRESCRIPTION_WESTERN_MEDICINE_ORDERS("2", "西药费", "西药处方订单"),
    REGISTERED_TRADITIONAL_ORDERS("3", "中药费", "中药处方订单"),
    REGISTERED_CHINESE_PATENT_DRUG_ORDERS("4", "中成药费", "中成药处方订单"),
    REGISTERED_INSPECT_ORDERS("5", "检查费", "检查订单"),
    REGISTERED_INSPECTION_ORDERS("6", "检验费", "检验订单"),
    REGISTERED_TREATMENT_ORDERS("7", "治疗费", "治疗订单"),
    REGISTERED_OPERATION_ORDERS("8", "手术费", "手术订单"),
    REGISTERED_ANAESTHESIA_ORDERS("9", "麻醉费", "麻醉订单"),
    REGISTERED_MATERIAL_ORDERS("10", "材料费", "材料订单"),
    OONLINE_REGISTERED_ORDINARY_ORDERS("11", "线上挂号费", "线上挂号订单"),
    REGISTERED_MATERIAL_PROJECTS_ORDERS("12", "材料项目费", "材料项目订单"),
    REGISTERED_OTHER_PROJECTS_ORDERS("13", "其他项目费", "其他项目订单"),
    REGISTERED_PATROL_VEHICLE_ORDERS("14", "巡诊车费", "巡诊车订单");

    private final String value;
    private final String name;
    private final String desc;

    public static OrderTypeEnum getEnum(String value) {
        for (OrderTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        // An unknown code, or null, returns null rather than throwing an exception.
        return null;
    }
}
