/*
 * Declares one paged notice query, using the entity as its filter. Its checked ParseException
 * reaches the caller on a parsing failure.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.anasugar.OutAnasugarNoticeEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import java.text.ParseException;

public interface OutAnasugarNoticeService{
    ResponseData<PageInfo<OutAnasugarNoticeEntity>> queryNoticeRecord(OutAnasugarNoticeEntity request) throws ParseException;

}
