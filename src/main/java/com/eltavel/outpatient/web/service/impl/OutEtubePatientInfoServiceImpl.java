/*
 * Lists the distinct diagnosis names recorded for a patient in two steps. First it collects the
 * visit numbers of the patient's admissions in the tenant, then it reads the diagnosis names on
 * those visits. The names are paged with PageHelper using the entity's current and size, in order
 * of first appearance.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutEtubePatientInfoEntity;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.medicalRecord.OutMedicalRecordDiagnosis;
import com.eltavel.outpatient.data.repository.AdmissionMapper;
import com.eltavel.outpatient.data.repository.OutMedicalRecordDiagnosisMapper;
import com.eltavel.outpatient.web.service.OutEtubePatientInfoService;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E听筛
 * 患者诊断：患者各次就诊（admission）的门诊病历诊断名称
 */
@Service
public class OutEtubePatientInfoServiceImpl implements OutEtubePatientInfoService {

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private OutMedicalRecordDiagnosisMapper diagnosisMapper;

    @Override
    public List<String> queryDiagnosisByPatient(OutEtubePatientInfoEntity entity) {
        // Visit numbers of the patient's admissions in this tenant; admissions without a visit
        // number are left out.
        List<String> outpatientNos = admissionMapper.selectList(Wrappers.<AdmissionEntity>lambdaQuery()
                        .select(AdmissionEntity::getOutpatientNo)
                        .eq(AdmissionEntity::getPatientId, entity.getPatientId())
                        .eq(AdmissionEntity::getTenantId, entity.getTenantId())
                        .isNotNull(AdmissionEntity::getOutpatientNo))
                .stream().map(AdmissionEntity::getOutpatientNo).collect(Collectors.toList());
        // No admissions means no diagnoses, so the diagnosis query never runs with an empty IN
        // list.
        if (outpatientNos.isEmpty()) {
            return new ArrayList<>();
        }
        // Placed after the admission query so that paging applies only to the diagnosis select
        // that follows.
        PageHelper.startPage(entity.getCurrent(), entity.getSize());
        // Grouping by name removes duplicates, and ordering by the smallest id lists each name
        // where it was first recorded. selectObjs returns the first selected column, the name,
        // which is converted to text below.
        List<Object> names = diagnosisMapper.selectObjs(Wrappers.<OutMedicalRecordDiagnosis>query()
                .select("icd_name")
                .eq("tenant_id", entity.getTenantId())
                .in("outpatient_no", outpatientNos)
                .isNotNull("icd_name")
                .groupBy("icd_name")
                .orderByAsc("MIN(id)"));
        return names.stream().map(String::valueOf).collect(Collectors.toList());
    }
}
