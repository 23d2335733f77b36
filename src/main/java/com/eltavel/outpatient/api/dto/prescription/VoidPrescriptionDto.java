package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Request to void unpaid prescriptions.
 */
@Data
public class VoidPrescriptionDto {
    private Integer tenantId;
}
