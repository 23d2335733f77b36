package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;

import java.util.List;

/**
 * Results map to PatientEntity, not to this mapper's own entity type.
 */
public interface OutEtubeStudioPatientMapper extends BaseMapper<OutEtubeStudioPatientEntity> {

    /**
     * Patients that belong to the studio given by the entity's studio code.
     */
    List<PatientEntity> queryPatientListByStudio(OutEtubeStudioPatientEntity entity);
}
