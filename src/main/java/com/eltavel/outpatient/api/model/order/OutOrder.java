/*
 * Maps each row of out_order through MyBatis-Plus; an order carries its visit and prescription
 * numbers, patient details, several money amounts and payment and delivery status codes, and its
 * payOrderNo joins it to a payment.
 */
package com.eltavel.outpatient.api.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An outpatient order: one registration, prescription or treatment to be paid.
 */
@Data
@TableName("out_order")
public class OutOrder {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String orderNo;
    /**
     * The same value appears as payOrderNo on OutOrderPayment and OutOrderPaymentRecord, which is
     * how an order is matched to its payment.
     */
    private String payOrderNo;
    /**
     * Held as a String, like prescriptionType on OutPrescription, so a type code is compared as
     * text, for example "2" rather than 2.
     */
    private String orderType;
    private String orderEntryName;
    private String outpatientNo;
    private String prescriptionNo;
    private Integer patientId;
    private String patientName;
    private String medicalRecordNo;
    private String phone;
    private String patientCardNo;
    /**
     * All amounts are BigDecimal; compare them with compareTo, since equals also checks scale and
     * treats 1.0 and 1.00 as different.
     */
    private BigDecimal orderAmount;
    private BigDecimal actualOtherPayment;
    private BigDecimal actualPreferentialPayment;
    private BigDecimal amount;
    private BigDecimal totalAmount;
    private BigDecimal actualPayment;
    private Integer numberCharges;
    private Integer paymentStatus;
    private Integer deliveryStatus;
    private String settleTypeCode;
    private String settleTypeName;
    private String source;
    private String remark;
    private Date regTime;
    private Integer status;
    private Integer createId;
    private Date createTime;
}
