package com.eltavel.outpatient.api.vo.netHospital;

import java.math.BigDecimal;
import lombok.Data;

/**
 * Key and value of a statistics query.
 */
@Data
public class KeyValueQueryVo {
    private String key;
    /**
     * Numeric value, unlike KeyValueStringVo, which holds its value as text.
     */
    private BigDecimal value;
}
