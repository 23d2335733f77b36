package com.eltavel.outpatient.api.vo;

import lombok.Data;

/**
 * A system parameter: its name and value for a tenant.
 */
@Data
public class SysParamVo {

    private String value;
}
