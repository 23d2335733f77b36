package com.eltavel.outpatient.api.vo;

import lombok.Data;

/**
 * One dispense of a drug to a patient, with its medication days and the follow-up date they give.
 */
@Data
public class TaskByDispense {

    private String opdId;
    private String outpatientNo;
    private String dispenseDateTime;
    private String followUpDate;
    /**
     * This is an Integer that may be null, and unboxing null throws NullPointerException.
     */
    private Integer medicationDays;
}
