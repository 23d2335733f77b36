package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

/**
 * Fees of a visit.
 */
@Data
public class QueryFeeDetailsVo {

    private String patientCardNo;
    private String isPrintReg;
}
