package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of the skin test list.
 */
@Data
public class QuerySkinTestDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
