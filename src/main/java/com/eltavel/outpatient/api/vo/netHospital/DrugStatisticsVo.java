package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * Drug sales statistics.
 */
@Data
public class DrugStatisticsVo {
}
