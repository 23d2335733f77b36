/*
 * Carries the skin test list filter by visit and status, a page that defaults to 1 with 10 rows,
 * and the operator.
 */
package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Query of the skin test list.
 */
@Data
public class QuerySkinTestDto {

    private String outpatientNo;
    private Integer status;
    private Integer current = 1;
    private Integer size = 10;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
