/*
 * Carries the optional filters and the requested page of an ICD item query.
 */
package com.eltavel.outpatient.api.dto;

import lombok.Data;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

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
    /**
     * Defaults to 1; bean validation rejects a null page or one below 1, and pageSize works the
     * same way.
     */
    @NotNull(message = "页码不能为空")
    @Min(value = 1, message = "页码不能小于1")
    private Integer page = 1;
    @NotNull(message = "每页条数不能为空")
    @Min(value = 1, message = "每页条数不能小于1")
    private Integer pageSize = 10;
}
