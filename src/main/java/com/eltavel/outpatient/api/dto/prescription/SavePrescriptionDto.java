package com.eltavel.outpatient.api.dto.prescription;

import java.util.List;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * Prescription to save or check.
 */
@Data
public class SavePrescriptionDto {
    @NotBlank(message = "门诊号不能为空")
    private String outpatientNo;
    private Integer prescriptionClassifyType;
    private String warehouse;
    private List<SavePrescriptionDrugsDto> drugList;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
