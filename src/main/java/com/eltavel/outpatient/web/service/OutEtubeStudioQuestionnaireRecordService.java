/*
 * Declares a paged list of questionnaire records, filtered by the entity itself. Writes go through
 * a single saveOrEdit entry point that takes the record entity.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireRecordEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

public interface OutEtubeStudioQuestionnaireRecordService {

    ResponseData<PageInfo<OutEtubeStudioQuestionnaireRecordEntity>> pageList(OutEtubeStudioQuestionnaireRecordEntity record);

    ResponseData saveOrEdit(OutEtubeStudioQuestionnaireRecordEntity recordEntity);

}
