/*
 * Carries one drug line of a prescription: its code, quantity and unit price, which validation
 * requires, plus dosing, insurance and skin test data.
 */
package com.eltavel.outpatient.api.dto.prescription;

import java.math.BigDecimal;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * One drug of a prescription being saved.
 */
@Data
public class SavePrescriptionDrugsDto {

    private String pharmacyId;
    private String medicalInsuranceCode;
    private String medicalInsuranceName;
    private String insuranceDrugCode;
    private String level;
    @NotBlank(message = "药品编码不能为空")
    private String drugCode;
    private String drugName;
    private String specification;
    private String unit;
    /**
     * Quantity and price are BigDecimal to avoid rounding; validation rejects a null for either,
     * but it does not reject zero or negative values.
     */
    @NotNull(message = "药品数量不能为空")
    private BigDecimal quantity;
    @NotNull(message = "药品单价不能为空")
    private BigDecimal drugPriceAmount;
    private BigDecimal singleDose;
    private String doseUnit;
    private String drugUsage;
    private String frequency;
    private Integer dailyTimes;
    private Integer medicationDays;
    private Integer skinTest;
    private String remark;
    private String prescriptionNo;
}
