package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * Patient who bought a drug.
 */
@Data
public class DrugPatientVo {
}
