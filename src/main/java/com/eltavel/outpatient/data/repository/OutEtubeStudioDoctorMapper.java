/*
 * Plain BaseMapper over the studio doctor entity, inheriting generic CRUD only.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutEtubeStudioDoctorEntity;

public interface OutEtubeStudioDoctorMapper extends BaseMapper<OutEtubeStudioDoctorEntity> {
}
