package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Online prescription awaiting review.
 */
@Data
public class WesternMedicinePrescriptionsVo {
}
