/*
 * Inherits all of BaseMapper's CRUD for commission records and declares nothing else.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutCommissionRecordEntity;

public interface OutCommissionRecordMapper extends BaseMapper<OutCommissionRecordEntity> {
}
