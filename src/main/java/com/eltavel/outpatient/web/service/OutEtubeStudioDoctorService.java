/*
 * Contract that OutEtubeStudioDoctorServiceImpl fulfils, with the same entity serving as data and
 * filter. Save and delete report through ResponseData, select returns a PageHelper page and update
 * returns nothing.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutEtubeStudioDoctorEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

/**
 * Doctors of Etube studios.
 */
public interface OutEtubeStudioDoctorService {

    ResponseData outEtubeStudioDoctorSave(OutEtubeStudioDoctorEntity entity);

    PageInfo<OutEtubeStudioDoctorEntity> outEtubeStudioDoctorSelect(OutEtubeStudioDoctorEntity entity);

    void outEtubeStudioDoctorUpdate(OutEtubeStudioDoctorEntity entity);

    ResponseData outEtubeStudioDoctorDelete(OutEtubeStudioDoctorEntity entity);
}
