package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Western medicine prescriptions of a visit.
 */
@Data
public class QueryWesternMedicinePrescriptionsVo {
}
