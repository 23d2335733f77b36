package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Review of an online prescription.
 */
@Data
public class OnlinePrescriptionCheckDto {
    private String prescriptionNo;
    /**
     * Review result code; no field here carries a validation annotation.
     */
    private Integer checkStatus;
    private String checkOpinion;
}
