package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * Key and value of a statistics query.
 */
@Data
public class KeyValueQueryVo {
}
