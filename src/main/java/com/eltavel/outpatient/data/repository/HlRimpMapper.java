/*
 * Generic MyBatis-Plus CRUD access for HlRimpEntity rows, adding nothing.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;

public interface HlRimpMapper extends BaseMapper<HlRimpEntity> {
}
