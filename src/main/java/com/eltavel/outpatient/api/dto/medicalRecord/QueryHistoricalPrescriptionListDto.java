package com.eltavel.outpatient.api.dto.medicalRecord;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Query of the historical prescription list of a patient.
 */
@Data
public class QueryHistoricalPrescriptionListDto {

    /**
     * Required; the other fields here are optional.
     */
    @NotNull(message = "患者id不能为空")
    private Integer patientId;
    /**
     * One-based page and page size default to the first 10 rows, with no validation bounds.
     */
    private Integer current = 1;
    private Integer size = 10;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
