package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * Drug sale detail row.
 */
@Data
public class DrugDetailsVo {
}
