/*
 * Contract for importing patients: insertImport stores a batch of PatientEntity rows.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.patient.PatientEntity;

import java.util.List;

/**
 * Patients on file.
 */
public interface PatientService {

    void insertImport(List<PatientEntity> list);
}
