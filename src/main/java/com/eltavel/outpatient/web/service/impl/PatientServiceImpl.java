/*
 * Imports patients in one transaction, matching each one by tenant and card number: a match is
 * updated, otherwise a new row is inserted. Any failure rolls back the whole list.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.service.PatientService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PatientServiceImpl implements PatientService {

    @Resource
    private PatientMapper patientMapper;

    /**
     * 导入患者：按租户和证件号，已有档案的更新，没有的新增，全部在一个事务内
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertImport(List<PatientEntity> list) {
        for (PatientEntity patient : list) {
            // The same condition serves both the existence count and the update, so the update
            // changes exactly the rows that were counted.
            LambdaQueryWrapper<PatientEntity> byCard = Wrappers.<PatientEntity>lambdaQuery()
                    .eq(PatientEntity::getTenantId, patient.getTenantId())
                    .eq(PatientEntity::getCardNo, patient.getCardNo());
            // If several rows share this tenant and card number, the update overwrites all of
            // them; a null card number gives "= NULL", which matches nothing in SQL, so that
            // patient is inserted.
            if (patientMapper.selectCount(byCard) > 0) {
                patientMapper.update(patient, byCard);
            } else {
                patientMapper.insert(patient);
            }
        }
    }
}
