/*
 * Extends MyBatis-Plus IService, inheriting its generic CRUD operations for HlRimpEntity.
 */
package com.eltavel.outpatient.web.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;

public interface HlRimpService extends IService<HlRimpEntity> {
}
