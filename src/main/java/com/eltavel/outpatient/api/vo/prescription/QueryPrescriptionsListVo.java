package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Prescription list row.
 */
@Data
public class QueryPrescriptionsListVo {
}
