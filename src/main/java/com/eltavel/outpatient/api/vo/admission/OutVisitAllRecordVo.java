package com.eltavel.outpatient.api.vo.admission;

/**
 * Result of an AdmissionService method.
 */
public class OutVisitAllRecordVo {
}
