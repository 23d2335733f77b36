/*
 * Contract for skin test records: a paged list query returning PageResult rows, and an action that
 * performs a test and answers with a string. OutPrescriptionServiceImpl writes the pending records
 * when a saved drug needs a test.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.dto.medicalRecord.PerformSkinTestDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QuerySkinTestDto;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.prescription.QuerySkinTestListVo;

/**
 * Skin test records: listing and performing skin tests.
 */
public interface OutSkinRecordsMapperService {

    ResponseData<PageResult<QuerySkinTestListVo>> querySkinTestList(QuerySkinTestDto querySkinTestDto);

    ResponseData<String> performSkinTest(PerformSkinTestDto performSkinTestDto);
}
