package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Printing data of a prescription: patient, visit, prescription and drugs.
 */
@Data
public class QueryPrescriptionPrintingDataVo {

    /**
     * Gathers what a printed prescription shows into one bean: patient identity and contact,
     * department and doctor, diagnosis, prescription type, dose count, total and creation time.
     */
    private String prescriptionNo;
    private String outpatientNo;
    private String patientName;
    private String sex;
    private Integer age;
    private String cardNo;
    private String tel;
    private String deptName;
    private String doctorName;
    private String diagnosis;
    private String prescriptionType;
    private Integer doseCount;
    private BigDecimal totalAmount;
    private Date createTime;
    /**
     * Drug model entities of this prescription, carried as they are.
     */
    private List<OutPrescriptionDrug> drugList;
}
