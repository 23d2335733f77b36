/*
 * Plain BaseMapper over the studio patient tag entity, inheriting generic CRUD only.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientTagEntity;

public interface OutEtubeStudioPatientTagMapper extends BaseMapper<OutEtubeStudioPatientTagEntity> {
}
