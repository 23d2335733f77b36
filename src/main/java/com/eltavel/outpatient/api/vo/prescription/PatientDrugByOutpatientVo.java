/*
 * Lombok data bean for one drug given to a patient on a visit, with its price and line total and
 * how it is to be taken.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Drug of a patient by outpatient visit.
 */
@Data
public class PatientDrugByOutpatientVo {

    private String prescriptionNo;
    private String outpatientNo;
    private Integer patientId;
    private String drugCode;
    private String drugName;
    private String specification;
    private String unit;
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    /**
     * Per-dose amount, read with doseUnit, which is a separate field from unit.
     */
    private BigDecimal singleDose;
    private String doseUnit;
    private String drugUsage;
    private String frequency;
    private Integer medicationDays;
    private Date createTime;
}
