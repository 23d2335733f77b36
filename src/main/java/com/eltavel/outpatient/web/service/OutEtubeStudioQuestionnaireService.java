/*
 * Declares a paged questionnaire list, filtered by the entity itself. Writes go through a single
 * saveOrEdit entry point that takes the same entity type.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

public interface OutEtubeStudioQuestionnaireService {

    ResponseData<PageInfo<OutEtubeStudioQuestionnaireEntity>> pageList(OutEtubeStudioQuestionnaireEntity questionnaireEntity);

    ResponseData saveOrEdit(OutEtubeStudioQuestionnaireEntity questionnaireEntity);

}
