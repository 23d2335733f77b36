package com.eltavel.outpatient.api.dto.medicalRecord;

import lombok.Data;

/**
 * Smart-care query of prescriptions awaiting payment.
 */
@Data
public class WisQueryHistoricalPrescriptionListDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
