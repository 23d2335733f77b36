package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Check of a patient's drug-obtaining records.
 */
@Data
public class CheckObtainDrugDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
