package com.eltavel.outpatient.api.model;

import lombok.Data;

/**
 * One dispense behind a follow-up task, with the follow-up date it gives.
 */
@Data
public class OutFollowUpTasksVo {

    private String drugName;
    private String opdId;
    private String outpatientNo;
    /**
     * Dates are held as text, so comparing them compares strings and depends on one fixed format.
     */
    private String dispenseDateTime;
    private Integer medicationDays;
    private String followUpDate;
}
