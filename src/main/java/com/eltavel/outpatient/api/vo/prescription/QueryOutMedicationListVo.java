/*
 * Lombok data bean for one row of the charge and dispensing list: a paid prescription with its
 * patient, doctor, department, total, order number and who dispensed it when.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Row of the charge and dispensing list: a paid prescription.
 */
@Data
public class QueryOutMedicationListVo {

    private String prescriptionNo;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String prescriptionType;
    private String doctorName;
    private String deptName;
    private BigDecimal totalAmount;
    private String orderNo;
    private Integer dispenseStatus;
    private Date dispenseTime;
    private String dispenserName;
    private Date createTime;
}
