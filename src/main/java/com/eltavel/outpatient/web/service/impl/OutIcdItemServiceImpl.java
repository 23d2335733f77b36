/*
 * Maintains ICD diagnosis entries per tenant. Rows are never physically removed: addIcd sets
 * status 1, delIcd sets it to 0, and both queries return only rows whose status equals
 * OutpatientDataStatusEnum.NORMAL. queryIcd pages a search over code, name and icd_name_pinyin,
 * the column that changeForPyCode fills for all of a tenant's rows. editIcd and delIcd update by
 * the entity's id.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.dto.QueryOutIcdItemDto;
import com.eltavel.outpatient.api.enums.OutpatientDataStatusEnum;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.OutIcdItem;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringPinyinUtil;
import com.eltavel.outpatient.data.repository.OutIcdItemMapper;
import com.eltavel.outpatient.web.service.OutIcdItemService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * @Description ICD数据
 */
@Service
public class OutIcdItemServiceImpl implements OutIcdItemService {
    private static final Logger log = LoggerFactory.getLogger(OutIcdItemServiceImpl.class);

    @Autowired
    private OutIcdItemMapper outIcdItemMapper;
    @Override
    @Transactional(rollbackFor = BusinessException.class)
    public void changeForPyCode(Integer tenantId) {
        // Loads every row of the tenant and then issues one update per row. Spring rolls back on
        // BusinessException and, by default, on unchecked exceptions, so a failure partway leaves
        // none of these updates committed.
        List<OutIcdItem> icdItemList=outIcdItemMapper.selectList(Wrappers.<OutIcdItem>lambdaQuery().eq(OutIcdItem::getTenantId,tenantId));
        for (OutIcdItem outIcdItem : icdItemList) {
            // The value comes from icdName via StringPinyinUtil.toFirstChar and goes into
            // icdNamePinyin, which queryIcd searches.
            String pyCode= StringPinyinUtil.toFirstChar(outIcdItem.getIcdName());
            // Passing null as the entity with an explicit set makes the update change only
            // icdNamePinyin on that id.
            outIcdItemMapper.update(null, Wrappers.<OutIcdItem>lambdaUpdate().eq(OutIcdItem::getId,outIcdItem.getId()).set(OutIcdItem::getIcdNamePinyin,pyCode));
        }

    }

    /**
     * 查询ICD列表
     * @param parameter
     * @return
     */
    @Override
    public ResponseData<PageInfo<OutIcdItem>> queryIcd(QueryOutIcdItemDto parameter) {
        QueryWrapper<OutIcdItem> wrapper = new QueryWrapper<>();
        // Column names are raw strings and must match the table. The tenant and NORMAL status
        // filters always apply, while each optional eq is added only when ObjectUtils.isEmpty
        // reports the value as non-null and non-empty.
        wrapper.eq("tenant_id", parameter.getTenantId())
                .eq("status", OutpatientDataStatusEnum.NORMAL.getValue())
                .eq(!ObjectUtils.isEmpty(parameter.getIcdCode()), "icd_code", parameter.getIcdCode())
                .eq(!ObjectUtils.isEmpty(parameter.getDiagnosticType()), "diagnostic_type", parameter.getDiagnosticType())
                .eq(!ObjectUtils.isEmpty(parameter.getMedicalInsuranceDiagnosisType()), "medical_insurance_diagnosis_type", parameter.getMedicalInsuranceDiagnosisType())
                .and(!ObjectUtils.isEmpty(parameter.getIcdSerch()),subWrapper->{
                    subWrapper.like(!ObjectUtils.isEmpty(parameter.getDiagnosticType()), "icd_code", parameter.getIcdSerch())
                            .or().like("icd_name", parameter.getIcdSerch())
                            .or().like("icd_name_pinyin", parameter.getIcdSerch());
                })
                .orderByAsc("length(icd_name)  ");
        // Building the wrapper above runs no query, so starting the page here still pages
        // selectList, which must stay the very next query.
        PageHelper.startPage(parameter.getPage(), parameter.getPageSize());
        List<OutIcdItem> outIcdItems = outIcdItemMapper.selectList(wrapper);
        PageInfo<OutIcdItem> outIcdItemPageInfo = new PageInfo<>(outIcdItems);
        return ResponseData.success(outIcdItemPageInfo);
    }

    /**
     * 添加ICD
     * @param entity
     */
    @Override
    public void addIcd(OutIcdItem entity) {
        // Status 1 is normal per the note on delIcd. createTime always takes the server time,
        // replacing any value the caller sent.
        entity.setStatus(Byte.valueOf("1"));
        entity.setCreateTime(new Date());
        outIcdItemMapper.insert(entity);
    }

    /**
     * 编辑ICD
     * @param entity
     */
    @Override
    public void editIcd(OutIcdItem entity) {
        entity.setUpdateTime(new Date());
        // Matches on id only, and writes the non-null fields of entity under the default field
        // strategy.
        QueryWrapper<OutIcdItem> updateWrapper = new QueryWrapper<>();
        updateWrapper.eq("id", entity.getId());
        outIcdItemMapper.update(entity, updateWrapper);
    }

    /**
     * 删除ICD
     * 字段Status：0：删除，1正常
     * @param entity
     */
    @Override
    public void delIcd(OutIcdItem entity) {
        // Soft delete: status 0 removes the row from both queries, because they filter on the
        // NORMAL status.
        entity.setStatus(Byte.valueOf("0"));
        entity.setUpdateTime(new Date());
        QueryWrapper<OutIcdItem> updateWrapper = new QueryWrapper<>();
        updateWrapper.eq("id", entity.getId());
        outIcdItemMapper.update(entity, updateWrapper);
    }

    @Override
    public ResponseData<List<OutIcdItem>> queryIcdByCode(List<String> icdCodes,Integer tenantId) {
        log.info("idcCodes:{},tnantId:{}",icdCodes,tenantId);
        // 根据ICD自编码查询
        QueryWrapper<OutIcdItem> wrapper = new QueryWrapper<>();
        wrapper.eq("tenant_id",tenantId);
        wrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        // Matches the codes as a set for this tenant's normal rows, without paging. Codes with no
        // row are simply absent, and result order is not tied to the order of icdCodes.
        wrapper.in("icd_code", icdCodes);
        List<OutIcdItem> outIcdItems = outIcdItemMapper.selectList(wrapper);
        return ResponseData.success(outIcdItems);
    }
}
