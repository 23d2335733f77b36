package com.eltavel.outpatient.api.dto;

import lombok.Data;

/**
 * Filter and paging of the ICD item query.
 */
@Data
public class QueryOutIcdItemDto {

    private Integer tenantId;
    private String icdCode;
    private String diagnosticType;
    private String medicalInsuranceDiagnosisType;
    private String icdSerch;
    private Integer page = 1;
    private Integer pageSize = 10;
}
