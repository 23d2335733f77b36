package com.eltavel.outpatient.api.model;

import lombok.Data;

/**
 * Query of an Etube patient's diagnoses: the patient, the tenant and the page; the diagnoses
 * themselves come from the medical-record diagnoses of the patient's visits.
 */
@Data
public class OutEtubePatientInfoEntity {

    private Integer tenantId;
    private Integer patientId;
    /**
     * Not a table mapping; paging defaults to the first 10 rows.
     */
    private Integer current = 1;
    private Integer size = 10;
}
