package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of the historical prescription list.
 */
@Data
public class QueryHistoricalPrescriptionListDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
