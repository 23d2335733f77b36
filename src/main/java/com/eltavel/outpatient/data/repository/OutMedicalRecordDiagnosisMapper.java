/*
 * Generic CRUD for medical-record diagnosis rows, all inherited from BaseMapper.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.medicalRecord.OutMedicalRecordDiagnosis;

public interface OutMedicalRecordDiagnosisMapper extends BaseMapper<OutMedicalRecordDiagnosis> {
}
