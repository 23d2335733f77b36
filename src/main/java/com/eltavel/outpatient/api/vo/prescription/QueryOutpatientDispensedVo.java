package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Dispensed medication of a visit.
 */
@Data
public class QueryOutpatientDispensedVo {
}
