/*
 * Generic MyBatis-Plus CRUD mapper for the notice entity, with no custom queries.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.anasugar.OutAnasugarNoticeEntity;

public interface OutAnasugarNoticeMapper extends BaseMapper<OutAnasugarNoticeEntity> {
}
