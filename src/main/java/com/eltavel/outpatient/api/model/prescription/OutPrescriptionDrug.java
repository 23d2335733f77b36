package com.eltavel.outpatient.api.model.prescription;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

/**
 * A drug row of a prescription.
 */
@Data
@TableName("out_prescription_drug")
public class OutPrescriptionDrug {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String prescriptionNo;
    private String drugCode;
    private String drugName;
    private String specification;
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    private String insuranceDrugCode;
    private String medicalInsuranceCode;
    private String medicalInsuranceName;
    private String level;
    private Integer status;
}
