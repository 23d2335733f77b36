package com.eltavel.outpatient.api.vo.hsSettlement;

import lombok.Data;

/**
 * One dictionary row: its type, value and label.
 */
@Data
public class DictValueVo {

    private String type;
    private String value;
    private String label;
}
