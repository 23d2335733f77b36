package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of the western medicine prescriptions of a patient or visit.
 */
@Data
public class QueryWesternMedicinePrescriptionDto {

    /**
     * Patient id and outpatient number carry no validation, so either may be null.
     */
    private Integer patientId;
    private String outpatientNo;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
