package com.eltavel.outpatient.api.dto.netHospital;

import lombok.Data;

/**
 * Prescription update sent after the pharmacist review of the internet hospital.
 */
@Data
public class NetPrescriptionDto {
    /**
     * No field carries a validation annotation, so each may be null.
     */
    private String prescriptionNo;
    private Integer pharmacistCheckStatus;
    private String pharmacistCheckOpinion;
    private Integer pharmacistId;
    private String pharmacistName;
}
