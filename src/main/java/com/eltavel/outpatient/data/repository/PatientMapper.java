/*
 * Patient entities through BaseMapper's generic CRUD, with no own statements.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.patient.PatientEntity;

public interface PatientMapper extends BaseMapper<PatientEntity> {
}
