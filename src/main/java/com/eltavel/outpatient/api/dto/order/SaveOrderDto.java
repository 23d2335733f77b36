/*
 * Carries the visit, patient, amount and settlement data of an outpatient order to create or
 * update.
 */
package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Data of an order to create or update.
 */
@Data
public class SaveOrderDto {

    private Integer tenantId;
    private Integer operatorId;
    private Integer admissionId;
    private String outpatientNo;
    private String prescriptionNo;
    private String prescriptionType;
    private Integer patientId;
    private String patientName;
    private String medicalRecordNo;
    private String phone;
    private String patientCardNo;
    /**
     * Amounts are BigDecimal so money values stay exact.
     */
    private BigDecimal orderAmount;
    private BigDecimal actualOtherPayment;
    private Date regTime;
    private String source;
    private String remark;
    /**
     * Settlement type; the code holds an OrderSettleTypeEnum code, such as "01" for cash self-pay.
     */
    private String settleTypeCode;
    private String settleTypeName;
}
