/*
 * Lombok data bean for one prescription of a patient with doctor, department, diagnosis, total and
 * payment status; its drugList holds OutPrescriptionDrug entities as they are.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Prescription of a patient with its drugs and payment status.
 */
@Data
public class WesternMedicinePrescriptionVo {

    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private String prescriptionType;
    private String doctorName;
    private String deptName;
    private String diagnosis;
    private BigDecimal totalAmount;
    private Integer paymentStatus;
    private Date createTime;
    private List<OutPrescriptionDrug> drugList;
}
