/*
 * Carries the operator, a page that defaults to 1 with 10 rows, and the filters or targets of a
 * prescription query or operation, given as a single number or a list.
 */
package com.eltavel.outpatient.api.dto.prescription;

import java.util.List;
import lombok.Data;

/**
 * Prescription query and operation request.
 */
@Data
public class OutPrescriptionDto {
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
    private Integer current = 1;
    private Integer size = 10;
    private String ip;
    private List<String> prescriptionNos;
    private String drugName;
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
}
