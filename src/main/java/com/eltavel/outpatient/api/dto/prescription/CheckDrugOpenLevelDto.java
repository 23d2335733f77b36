package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Check whether a doctor may prescribe a drug.
 */
@Data
public class CheckDrugOpenLevelDto {
    private Integer tenantId;
    private Integer doctorId;
}
