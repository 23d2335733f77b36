package com.eltavel.outpatient.api.dto.medicalRecord;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Smart-care query of the prescriptions of a patient awaiting payment.
 */
@Data
public class WisQueryHistoricalPrescriptionListDto {

    /**
     * Only the patient id is required; the outpatient number may be null.
     */
    @NotNull(message = "患者id不能为空")
    private Integer patientId;
    private String outpatientNo;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
