/*
 * Lombok data bean for one row of the prescription list, adding the pharmacist's check status and
 * opinion to the prescription, patient and doctor fields.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Prescription list row.
 */
@Data
public class QueryPrescriptionsListVo {
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private Integer doctorId;
    private String doctorName;
    private String prescriptionType;
    private BigDecimal totalAmount;
    private Integer status;
    private Integer pharmacistCheckStatus;
    private String pharmacistCheckOpinion;
    private Date createTime;
    /**
     * Named drugs, while beans such as PrescriptionHistoryVo use drugList, so the JSON keys
     * differ.
     */
    private List<OutPrescriptionDrug> drugs;
}
