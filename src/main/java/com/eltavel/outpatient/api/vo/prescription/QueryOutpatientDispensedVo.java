package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

/**
 * Dispensing state of the paid prescriptions of a visit.
 */
@Data
public class QueryOutpatientDispensedVo {

    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private Integer dispensedCount;
    private Integer undispensedCount;
    private BigDecimal dispensedAmount;
    private List<QueryMedicationVo> drugList;
}
