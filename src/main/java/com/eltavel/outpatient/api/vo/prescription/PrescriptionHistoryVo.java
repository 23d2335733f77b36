package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Historical prescription.
 */
@Data
public class PrescriptionHistoryVo {
}
