package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

/**
 * Income of one year, with its change on the year before in percent.
 */
@Data
public class NdzsrVo {

    private String year;
    private String value;
    /**
     * Percent change: a value of 120 after 100 gives 20.
     */
    private String onYear;
}
