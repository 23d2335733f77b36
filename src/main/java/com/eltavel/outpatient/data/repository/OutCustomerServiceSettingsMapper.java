/*
 * Adds custom statements to BaseMapper's CRUD for customer-service settings: save, update and
 * delete of one entity, a patient query by user, a maximum patient id, a batch save and an import.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface OutCustomerServiceSettingsMapper extends BaseMapper<OutCustomerServiceSettingsEntity> {

    int outCustomerServiceSettingsSave(OutCustomerServiceSettingsEntity entity);

    int outCustomerServiceSettingsUpdate(OutCustomerServiceSettingsEntity entity);

    int outCustomerServiceSettingsDelete(OutCustomerServiceSettingsEntity entity);

    List<OutCustomerServiceSettingsEntity> queryPatientByUserId(OutCustomerServiceSettingsEntity entity);

    String queryMaxPatientId();

    int batchSave(@Param("list") List<OutCustomerServiceSettingsEntity> list);

    int importPatient(OutFollowUpSettingsImportVo param);
}
