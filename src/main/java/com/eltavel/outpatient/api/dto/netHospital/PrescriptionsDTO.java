package com.eltavel.outpatient.api.dto.netHospital;

import lombok.Data;

/**
 * Doctor-side query of prescriptions.
 */
@Data
public class PrescriptionsDTO {
    private Integer doctorId;
    private String patientName;
    private Integer pharmacistCheckStatus;
    private String startTime;
    private String endTime;
}
