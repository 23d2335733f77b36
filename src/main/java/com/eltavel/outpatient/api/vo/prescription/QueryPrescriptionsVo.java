package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Prescription with its drugs.
 */
@Data
public class QueryPrescriptionsVo {
}
