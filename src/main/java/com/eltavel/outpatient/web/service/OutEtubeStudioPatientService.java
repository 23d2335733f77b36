package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutEtubeStudioPatientEntity;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientTagEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * Declares studio patient and tag operations: a paged patient query, tag listing, tag add and
 * delete, and patient removal. Each result is wrapped in ResponseData.
 */
public interface OutEtubeStudioPatientService {

    /**
     * Filters by a studio-patient entity but pages PatientEntity rows.
     */
    ResponseData<PageInfo<PatientEntity>> queryPatientByStudio(OutEtubeStudioPatientEntity studioPatientEntity);

    ResponseData<List<OutEtubeStudioPatientTagEntity>> queryTag(OutEtubeStudioPatientTagEntity tagEntity);

    ResponseData delTag(OutEtubeStudioPatientTagEntity tagEntity);

    ResponseData addTag(OutEtubeStudioPatientTagEntity tagEntity);

    ResponseData removePatient(OutEtubeStudioPatientEntity studioPatientEntity);

}
