package com.eltavel.outpatient.api.vo;

import lombok.Data;

import java.util.List;

/**
 * A patient with the follow-up settings, the service staff member and the drugs dispensed.
 */
@Data
public class TaskByPatientVo {

    private Integer patientId;
    private Integer userId;
    /**
     * These three are the patient's follow-up settings; userId is the service staff member.
     */
    private Integer beforeEnd;
    private Integer afterEnd;
    private Integer afterEndOver;
    private List<TaskByDrugVo> drugVos;
}
