/*
 * Declares video visit record operations: two paged listings by patient, the second also given the
 * visit time, and add and delete wrapped in ResponseData. An export method writes straight into an
 * HttpServletResponse.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutVisitVideoEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletResponse;

public interface OutVisitVideoService {

    ResponseData<PageInfo<OutVisitVideoEntity>> pageListByPatientId(OutVisitVideoEntity outVisitVideoEntity);

    ResponseData<PageInfo<OutVisitVideoEntity>> pageListByPatientIdAndVisitTime(OutVisitVideoEntity outVisitVideoEntity);

    ResponseData add(OutVisitVideoEntity outVisitVideoEntity);

    ResponseData del(OutVisitVideoEntity outVisitVideoEntity);

    /**
     * Declares the reflection exceptions InvocationTargetException and IllegalAccessException as
     * checked, so every caller must handle or rethrow them.
     */
    void exportVisitVideo(OutVisitVideoEntity outVisitVideoEntity, HttpServletResponse response) throws InvocationTargetException, IllegalAccessException;
}
