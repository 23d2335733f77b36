/*
 * Lombok data bean for one past prescription of a patient, with its doctor, department, diagnosis,
 * dose count, total and status, and its drug rows.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Historical prescription of a patient with its drugs.
 */
@Data
public class PrescriptionHistoryVo {

    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private String prescriptionType;
    private Integer prescriptionClassifyType;
    private String doctorName;
    private String deptName;
    private String diagnosis;
    private Integer doseCount;
    private BigDecimal totalAmount;
    private Integer status;
    private Date createTime;
    /**
     * Holds the drug model entities themselves, so each item carries all fields of
     * OutPrescriptionDrug.
     */
    private List<OutPrescriptionDrug> drugList;
}
