/*
 * Maps each drug row of out_prescription_drug through MyBatis-Plus: quantity and price, insurance
 * codes, and the dosage details of single dose, frequency, daily times and medication days.
 */
package com.eltavel.outpatient.api.model.prescription;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A drug row of a prescription.
 */
@Data
@TableName("out_prescription_drug")
public class OutPrescriptionDrug {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    /**
     * Matches prescriptionNo on OutPrescription; mainId and outpatientNo are repeated here as
     * well.
     */
    private String prescriptionNo;
    private String drugCode;
    private String drugName;
    private String specification;
    /**
     * BigDecimal, so part quantities such as 0.5 can be stored; compare with compareTo.
     */
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    private String insuranceDrugCode;
    private String medicalInsuranceCode;
    private String medicalInsuranceName;
    private String level;
    private Integer status;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String unit;
    private BigDecimal singleDose;
    private String doseUnit;
    private String drugUsage;
    private String frequency;
    private Integer dailyTimes;
    /**
     * Whole days of medication; OutFollowUpTasksVo and TaskByDispense carry medicationDays next to
     * a follow-up date.
     */
    private Integer medicationDays;
    private String pharmacyId;
    /**
     * An Integer flag for a skin test, matching the drugs that OutSkinRecords records.
     */
    private Integer skinTest;
    private Date dispenseTime;
    /**
     * Sort position of the drug within its prescription.
     */
    private Integer sort;
    private String remark;
    private Date createTime;
}
