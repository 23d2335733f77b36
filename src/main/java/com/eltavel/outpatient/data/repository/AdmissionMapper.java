/*
 * Gives admission entities MyBatis-Plus's generic CRUD methods, with no statements of its own.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;

public interface AdmissionMapper extends BaseMapper<AdmissionEntity> {
}
