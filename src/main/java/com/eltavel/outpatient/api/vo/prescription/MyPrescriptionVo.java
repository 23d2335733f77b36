package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Prescription issued by a doctor.
 */
@Data
public class MyPrescriptionVo {
}
