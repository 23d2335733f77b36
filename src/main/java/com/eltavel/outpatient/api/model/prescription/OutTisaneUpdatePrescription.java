package com.eltavel.outpatient.api.model.prescription;

import lombok.Data;

/**
 * Review update of a decoction (tisane) prescription.
 */
@Data
public class OutTisaneUpdatePrescription {
    private Integer tenantId;
}
