/*
 * Declares disease-entry management: a paged query, plus add, edit and delete that each return
 * void. It also has a lookup of many entries by a list of codes within one hospital and a
 * per-hospital changeForPyCode pass.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.dto.QueryOutIcdItemDto;
import com.eltavel.outpatient.api.model.OutIcdItem;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * <p>
 * 疾病信息表 服务类
 * </p>
 *
 */
public interface OutIcdItemService {
    void changeForPyCode(Integer hosId);

    ResponseData<PageInfo<OutIcdItem>> queryIcd(QueryOutIcdItemDto queryOutIcdItemDto);

    void addIcd(OutIcdItem outIcdItem);

    void editIcd(OutIcdItem outIcdItem);

    void delIcd(OutIcdItem outIcdItem);

    ResponseData<List<OutIcdItem>> queryIcdByCode(List<String> codeList, Integer hosId);

}
