package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of western medicine prescriptions.
 */
@Data
public class QueryWesternMedicinePrescriptionDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
