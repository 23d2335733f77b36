/*
 * Identifies the patient of a prescription query; validation requires patientId, while
 * outpatientNo may be left null.
 */
package com.eltavel.outpatient.api.dto.netHospital;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Patient whose prescriptions are queried.
 */
@Data
public class PatientInfoDto {
    @NotNull(message = "患者id不能为空")
    private Integer patientId;
    private String outpatientNo;
}
