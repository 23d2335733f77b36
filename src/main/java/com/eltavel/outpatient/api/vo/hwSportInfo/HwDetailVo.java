package com.eltavel.outpatient.api.vo.hwSportInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.math.BigDecimal;

/**
 * One field of a sample point; one of its values is set.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HwDetailVo {

    /**
     * Unknown JSON keys are ignored. Usually only one of the three values is set, and the others
     * stay null.
     */
    private String fieldName;
    private BigDecimal floatValue;
    private Integer integerValue;
    private String stringValue;
}
