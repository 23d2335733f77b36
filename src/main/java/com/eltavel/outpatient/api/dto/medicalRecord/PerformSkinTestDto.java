package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Request to perform a skin test.
 */
@Data
public class PerformSkinTestDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
