/*
 * Lombok data bean for one drug of a paid prescription, with its price, dosage, pharmacy and
 * dispensing state and time; QueryOutpatientDispensedVo lists these per visit in its drugList.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Drug of a paid prescription of a visit, with its dispensing state.
 */
@Data
public class QueryMedicationVo {

    private String prescriptionNo;
    private String drugCode;
    private String drugName;
    private String specification;
    private String unit;
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    private BigDecimal singleDose;
    private String doseUnit;
    private String drugUsage;
    private String frequency;
    private String pharmacyId;
    private Integer dispenseStatus;
    private Date dispenseTime;
}
