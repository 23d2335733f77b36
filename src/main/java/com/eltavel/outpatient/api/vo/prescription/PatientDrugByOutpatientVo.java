package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Drug of a patient by outpatient visit.
 */
@Data
public class PatientDrugByOutpatientVo {
}
