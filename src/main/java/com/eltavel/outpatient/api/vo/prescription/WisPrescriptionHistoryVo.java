/*
 * Lombok data bean for one smart-care prescription awaiting payment, joined to its order so both
 * the prescription total and the order amount are present.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Smart-care prescription awaiting payment, with its order and drugs.
 */
@Data
public class WisPrescriptionHistoryVo {

    private String prescriptionNo;
    private String outpatientNo;
    private String prescriptionType;
    private String doctorName;
    private String deptName;
    private BigDecimal totalAmount;
    private String orderNo;
    /**
     * Separate from totalAmount above; nothing here keeps the two equal.
     */
    private BigDecimal orderAmount;
    private Integer paymentStatus;
    private Date createTime;
    private List<OutPrescriptionDrug> drugList;
}
