package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Prescription printing data.
 */
@Data
public class QueryPrescriptionPrintingDataVo {
}
