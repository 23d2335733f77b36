package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Request to void the unpaid prescriptions of a date (yyyy-MM-dd).
 */
@Data
public class VoidPrescriptionDto {

    private Integer tenantId;
    /**
     * Expected as yyyy-MM-dd text; the format is not validated here.
     */
    private String date;
}
