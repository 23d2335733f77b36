package com.eltavel.outpatient.api.model.prescription;

import lombok.Data;

/**
 * Decoction (tisane) prescription row.
 */
@Data
public class OutTisanePrescription {
}
