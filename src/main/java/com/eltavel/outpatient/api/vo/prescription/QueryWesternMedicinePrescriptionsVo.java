/*
 * Groups a visit's prescriptions, each a QueryPrescriptionsVo with drugs and payment status, under
 * the patient and a total amount.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

/**
 * Prescriptions of a visit with their drugs.
 */
@Data
public class QueryWesternMedicinePrescriptionsVo {

    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private BigDecimal totalAmount;
    private List<QueryPrescriptionsVo> prescriptions;
}
