package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * A key with its value, both text.
 */
@Data
public class KeyValueStringVo {

    private String key;
    /**
     * The value is text even for counts, so parse it before summing.
     */
    private String value;
}
