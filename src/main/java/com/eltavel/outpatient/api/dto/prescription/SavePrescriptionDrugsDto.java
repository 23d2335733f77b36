package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * One drug of a prescription being saved.
 */
@Data
public class SavePrescriptionDrugsDto {
    private String pharmacyId;
    private String medicalInsuranceCode;
}
