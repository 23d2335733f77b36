/*
 * Service contract for commission records. Save, delete and the paged query take an
 * OutCommissionRecordEntity as data or filter and answer with ResponseData, while export writes
 * straight to the servlet response.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutCommissionRecordEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import javax.servlet.http.HttpServletResponse;

public interface OutCommissionRecordService {

    ResponseData saveRecord(OutCommissionRecordEntity param);

    ResponseData delRecord(OutCommissionRecordEntity param);

    ResponseData<PageInfo<OutCommissionRecordEntity>> queryRecord(OutCommissionRecordEntity param);

    void exportRecord(HttpServletResponse response, OutCommissionRecordEntity param);
}
