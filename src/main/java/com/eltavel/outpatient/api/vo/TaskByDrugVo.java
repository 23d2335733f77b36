package com.eltavel.outpatient.api.vo;

import lombok.Data;

import java.util.List;

/**
 * A drug of a patient with its dispenses.
 */
@Data
public class TaskByDrugVo {

    private String drugName;
    /**
     * Holds the dispenses of this drugName only, and starts as null.
     */
    private List<TaskByDispense> dispenseList;
}
