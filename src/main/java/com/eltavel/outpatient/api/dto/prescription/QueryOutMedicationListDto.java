package com.eltavel.outpatient.api.dto.prescription;

import lombok.Data;

/**
 * Query of the charge and dispensing list.
 */
@Data
public class QueryOutMedicationListDto {
}
