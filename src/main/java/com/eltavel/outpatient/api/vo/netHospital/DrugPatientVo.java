/*
 * Lombok data bean for one patient's purchase of a drug: who bought it, on which visit and
 * prescription, how much, and for what total.
 */
package com.eltavel.outpatient.api.vo.netHospital;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Patient who bought a drug.
 */
@Data
public class DrugPatientVo {
    private Integer patientId;
    private String patientName;
    private String outpatientNo;
    private String prescriptionNo;
    private String drugCode;
    private String drugName;
    private String specification;
    private BigDecimal quantity;
    private BigDecimal totalDrugAmount;
    private Date createTime;
}
