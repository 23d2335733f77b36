package com.eltavel.outpatient.web.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;

/**
 * All CRUD comes from MyBatis-Plus IService; this interface adds nothing of its own.
 */
public interface HlRimpService extends IService<HlRimpEntity> {
}
