package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Prescription detail.
 */
@Data
public class PrescriptionInfoVo {
}
