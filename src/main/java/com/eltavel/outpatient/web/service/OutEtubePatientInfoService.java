package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutEtubePatientInfoEntity;

import java.util.List;

/**
 * Etube patient information.
 */
public interface OutEtubePatientInfoService {

    /**
     * The diagnoses of the entity's patient within its tenant.
     */
    List<String> queryDiagnosisByPatient(OutEtubePatientInfoEntity entity);
}
