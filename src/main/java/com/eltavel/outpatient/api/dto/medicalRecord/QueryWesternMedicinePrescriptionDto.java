package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of the prescriptions of a patient or visit, western medicine unless another type is given.
 */
@Data
public class QueryWesternMedicinePrescriptionDto {

    private Integer patientId;
    private String outpatientNo;
    private String prescriptionType = "2";
    private String startTime;
    private String endTime;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
