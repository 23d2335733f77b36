/*
 * Declares save, paged select, update and delete for customer-service settings. Each of these
 * takes the whole entity as input. A bulk import of follow-up rows reports its outcome through
 * ResponseData.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import com.eltavel.outpatient.api.util.ResponseData;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * 客服设置
 */
public interface OutCustomerServiceSettingsService {

    /**
     * Save, update and delete all return void, so no affected-row count or status comes back.
     */
    public void outCustomerServiceSettingsSave(OutCustomerServiceSettingsEntity outCustomerServiceSettingsEntity);

    /**
     * 客服设置列表查询
     * @param outCustomerServiceSettingsEntity
     * @return
     */
    public PageInfo<OutCustomerServiceSettingsEntity> outCustomerServiceSettingsSelect(OutCustomerServiceSettingsEntity outCustomerServiceSettingsEntity);

    public void  outCustomerServiceSettingsUpdate(OutCustomerServiceSettingsEntity outCustomerServiceSettingsEntity);

    public void  outCustomerServiceSettingsDelete(OutCustomerServiceSettingsEntity outCustomerServiceSettingsEntity);

    /**
     * 线上宣教随访管理导入患者
     *
     * @param list
     * @return
     */
    ResponseData importPatient(List<OutFollowUpSettingsImportVo> list);

}
