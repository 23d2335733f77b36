/*
 * Lombok data bean for one row of a doctor's prescription list, with the patient, visit, total
 * amount, status and the drug names as one text field.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Prescription issued by a doctor.
 */
@Data
public class MyPrescriptionVo {

    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String prescriptionType;
    private String doctorName;
    private BigDecimal totalAmount;
    private Integer status;
    private String drugNames;
    private Date createTime;
}
