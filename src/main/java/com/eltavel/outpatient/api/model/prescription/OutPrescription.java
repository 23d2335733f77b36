/*
 * Maps each row of out_prescription through MyBatis-Plus; one row holds the visit and patient, the
 * doctor and department, the amount and dose count, and a separate status field for each stage it
 * passes through (examine, pharmacist check, review, push, print, dispense, archive), most with
 * their own person and time fields.
 */
package com.eltavel.outpatient.api.model.prescription;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A prescription of a visit; main_id groups the prescriptions of one save.
 */
@Data
@TableName("out_prescription")
public class OutPrescription {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    /**
     * Overall status of the prescription, kept apart from the stage status fields below.
     */
    private Integer status;
    private Integer patientId;
    private String patientName;
    /** order type value of OrderTypeEnum: 2 western medicine, 3 chinese herbal, 4 chinese patent medicine */
    private String prescriptionType;
    /** 5 = circulation pharmacy */
    private Integer prescriptionClassifyType;
    private String warehouse;
    private Integer deptId;
    private String deptName;
    private Integer doctorId;
    private String doctorName;
    private String diagnosis;
    private Integer doseCount;
    /**
     * BigDecimal; compare with compareTo rather than equals.
     */
    private BigDecimal totalAmount;
    /**
     * Each stage keeps its own status field; the pharmacist check and the review also keep an
     * opinion, the person's id and name, and a time.
     */
    private Integer examineStatus;
    private Integer pharmacistCheckStatus;
    private String pharmacistCheckOpinion;
    private Integer reviewStatus;
    /**
     * pushStatus goes with pushTime and pushReceiptNo further down.
     */
    private Integer pushStatus;
    private Date pushTime;
    /**
     * printTime and printIp record when a print happened and from which address.
     */
    private Date printTime;
    private String printIp;
    private Integer decoctionFlag;
    private String reviewOpinion;
    private Integer reviewerId;
    private String reviewerName;
    private Date reviewTime;
    private String pushReceiptNo;
    private Integer onlineFlag;
    private Integer pharmacistId;
    private String pharmacistName;
    private Date pharmacistCheckTime;
    /**
     * Dispense status, time and dispenser are held on the prescription; OutPrescriptionDrug also
     * has its own dispenseTime.
     */
    private Integer dispenseStatus;
    private Date dispenseTime;
    private Integer dispenserId;
    private String dispenserName;
    private Integer archiveStatus;
    private String remark;
    private Integer createId;
    private String createName;
    private Date createTime;
    private Date updateTime;
}
