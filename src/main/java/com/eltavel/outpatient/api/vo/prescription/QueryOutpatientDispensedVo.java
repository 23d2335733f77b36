package com.eltavel.outpatient.api.vo.prescription;

import java.util.List;
import lombok.Data;

/**
 * The dispensed drugs of the paid prescriptions of a visit.
 */
@Data
public class QueryOutpatientDispensedVo {

    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    /**
     * One entry per drug, so a prescription number may repeat across entries.
     */
    private List<QueryMedicationVo> drugList;
}
