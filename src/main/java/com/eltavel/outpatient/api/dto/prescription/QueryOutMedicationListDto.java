package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Query of the charge and dispensing list.
 */
@Data
public class QueryOutMedicationListDto {

    private String outpatientNo;
    /**
     * One-based page and size, defaulting to the first 10 rows.
     */
    private Integer current = 1;
    private Integer size = 10;
    private Integer tenantId;
}
