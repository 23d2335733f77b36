/*
 * A plain Lombok data object with no table mapping that holds a decoction prescription with its
 * drug rows, its review and push results and the patient's phone number.
 */
package com.eltavel.outpatient.api.model.prescription;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Decoction (tisane) prescription row.
 */
@Data
public class OutTisanePrescription {
    private Integer id;
    private Integer tenantId;
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    /**
     * Not a column of OutPrescription; PatientEntity holds the matching tel.
     */
    private String patientTel;
    private String prescriptionType;
    private Integer deptId;
    private String deptName;
    private Integer doctorId;
    private String doctorName;
    private String diagnosis;
    private Integer doseCount;
    private BigDecimal totalAmount;
    private Integer status;
    private Integer decoctionFlag;
    private Integer reviewStatus;
    private String reviewOpinion;
    private String reviewerName;
    private Date reviewTime;
    private Integer pushStatus;
    private Date pushTime;
    private String pushReceiptNo;
    private Date printTime;
    private String printIp;
    private String remark;
    private Date createTime;
    /**
     * Held apart from drugs, and nothing in this class keeps it equal to drugs.size().
     */
    private Integer drugCount;
    /**
     * Has no initial value, so it stays null until set; check it before iterating.
     */
    private List<OutPrescriptionDrug> drugs;
}
