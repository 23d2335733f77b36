package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Skin test list row.
 */
@Data
public class QuerySkinTestListVo {
}
