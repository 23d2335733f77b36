package com.eltavel.outpatient.api.dto.medicalRecord;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * Outpatient visit identified by its outpatient number, with the current operator.
 */
@Data
public class OutpatientInfomationDto {
    /**
     * Required; blank or whitespace-only values fail validation, unlike the other fields here.
     */
    @NotBlank(message = "门诊号不能为空")
    private String outpatientNo;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
