/*
 * Maps each charge item row of out_treatment_details through MyBatis-Plus, with its insurance
 * codes, quantity and prices.
 */
package com.eltavel.outpatient.api.model.treatment;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

/**
 * One charge item of a treatment (examination, test, treatment and the like).
 */
@Data
@TableName("out_treatment_details")
public class OutTreatmentDetails {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    /**
     * Id of the treatment this item belongs to.
     */
    private Integer outTreatmentId;
    private String treatmentName;
    private String insuranceCode;
    private String medicalInsuranceCode;
    private String medicalInsuranceName;
    private String level;
    /**
     * Quantity, unit price and total are separate BigDecimal fields; nothing here computes total
     * from the other two.
     */
    private BigDecimal quantity;
    private BigDecimal unitPriceAmount;
    private BigDecimal totalAmount;
}
