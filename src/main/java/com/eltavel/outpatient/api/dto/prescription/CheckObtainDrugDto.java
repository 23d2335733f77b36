package com.eltavel.outpatient.api.dto.prescription;

import java.util.List;
import lombok.Data;

/**
 * Check whether a patient still holds any of the given drugs within their medication days.
 */
@Data
public class CheckObtainDrugDto {

    private Integer patientId;
    private String outpatientNo;
    /**
     * Drug codes checked against the patient's current medication; may be null or empty.
     */
    private List<String> drugCodes;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
