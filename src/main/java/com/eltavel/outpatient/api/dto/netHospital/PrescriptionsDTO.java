package com.eltavel.outpatient.api.dto.netHospital;

import lombok.Data;

/**
 * Doctor-side query of prescriptions.
 */
@Data
public class PrescriptionsDTO {
    /**
     * Carries no validation annotation, so it may be null.
     */
    private Integer doctorId;
}
