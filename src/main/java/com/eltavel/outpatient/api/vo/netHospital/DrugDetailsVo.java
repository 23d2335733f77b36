/*
 * Carries one drug line of a sale as a Lombok data bean, tying the drug's quantity, unit price and
 * line total to its prescription, visit and patient.
 */
package com.eltavel.outpatient.api.vo.netHospital;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/**
 * Drug sale detail row.
 */
@Data
public class DrugDetailsVo {
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String drugCode;
    private String drugName;
    private String specification;
    private BigDecimal quantity;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    private Date createTime;
}
