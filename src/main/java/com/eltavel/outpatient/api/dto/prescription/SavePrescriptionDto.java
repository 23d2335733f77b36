package com.eltavel.outpatient.api.dto.prescription;

import java.util.List;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Prescription to save or check: a new save under one main id, or (with prescriptionNo) an unpaid prescription to replace.
 */
@Data
public class SavePrescriptionDto {

    @NotBlank(message = "门诊号不能为空")
    private String outpatientNo;
    private String mainId;
    private String prescriptionNo;
    @NotBlank(message = "处方类型不能为空")
    private String prescriptionType;
    /**
     * Required as a number; prescriptionType is a separate required string.
     */
    @NotNull(message = "处方分类不能为空")
    private Integer prescriptionClassifyType;
    private String warehouse;
    private String diagnosis;
    private Integer doseCount;
    private Integer decoctionFlag;
    private Integer onlineFlag;
    private String remark;
    @Valid
    @NotEmpty(message = "药品不能为空")
    private List<SavePrescriptionDrugsDto> drugList;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
