package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Row of the charge and dispensing list.
 */
@Data
public class QueryOutMedicationListVo {
}
