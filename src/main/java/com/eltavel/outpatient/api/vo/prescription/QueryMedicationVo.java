package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Medication detail of a visit.
 */
@Data
public class QueryMedicationVo {
}
