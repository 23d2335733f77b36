package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Western medicine prescription.
 */
@Data
public class WesternMedicinePrescriptionVo {
}
