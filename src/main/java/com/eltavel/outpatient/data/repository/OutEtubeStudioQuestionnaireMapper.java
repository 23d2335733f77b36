/*
 * Plain BaseMapper over the studio questionnaire entity; all methods come from BaseMapper.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireEntity;

public interface OutEtubeStudioQuestionnaireMapper extends BaseMapper<OutEtubeStudioQuestionnaireEntity> {
}
