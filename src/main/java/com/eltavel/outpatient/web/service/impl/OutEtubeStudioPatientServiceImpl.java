/*
 * Serves a studio's patient list and the tags attached to each patient. queryPatientByStudio pages
 * the studio's patients, then fills in each patient's diagnosis list through
 * OutEtubePatientInfoService. Tags are soft-deleted: addTag inserts rows, delTag marks them with
 * delFlag "1" and a deletion time, and queryTag returns only rows still at "0". removePatient
 * deletes the studio–patient link first, and only if a row was deleted does it reset the patient's
 * etubePushType to 0.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutEtubePatientInfoEntity;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientEntity;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientTagEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.data.repository.OutEtubeStudioPatientMapper;
import com.eltavel.outpatient.data.repository.OutEtubeStudioPatientTagMapper;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.service.OutEtubePatientInfoService;
import com.eltavel.outpatient.web.service.OutEtubeStudioPatientService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E听筛
 * 工作室患者 服务实现类
 */
@Service
public class OutEtubeStudioPatientServiceImpl implements OutEtubeStudioPatientService {

    @Autowired
    private OutEtubeStudioPatientMapper studioPatientMapper;

    @Autowired
    private OutEtubePatientInfoService outEtubePatientInfoService;

    @Autowired
    private OutEtubeStudioPatientTagMapper outEtubeStudioPatientTagMapper;

    @Autowired
    private PatientMapper patientMapper;
    
    @Override
    public ResponseData<PageInfo<PatientEntity>> queryPatientByStudio(OutEtubeStudioPatientEntity entity) {
        // PageHelper pages only the next query run on this thread, so this call must stay directly
        // before queryPatientListByStudio. The diagnosis queries in the loop below then run
        // unpaged. For example, current 2 with size 10 returns rows 11–20.
        PageHelper.startPage(entity.getCurrent(),entity.getSize());
        List<PatientEntity> list =  studioPatientMapper.queryPatientListByStudio(entity);
        // Runs one diagnosis query per patient on the page, so a page of size 10 makes ten extra
        // service calls.
        for (PatientEntity patient : list) {
            OutEtubePatientInfoEntity param = new OutEtubePatientInfoEntity();
            param.setPatientId(patient.getId());
            param.setTenantId(1);
            param.setSize(999999);
            long startTime=new Date().getTime();
            List<String> diagnosisList = outEtubePatientInfoService.queryDiagnosisByPatient(param);
            patient.setDiagnosis(diagnosisList);
            System.out.println("时间2==================>"+(new Date().getTime()-startTime));
        }

        // PageInfo reads the total and the page numbers from the paged list PageHelper returned,
        // so it must wrap that list itself.
        PageInfo<PatientEntity> page = new PageInfo<>(list);
        return ResponseData.success(page);
    }

    @Override
    public ResponseData<List<OutEtubeStudioPatientTagEntity>> queryTag(OutEtubeStudioPatientTagEntity entity) {
        Integer patientId = entity.getPatientId();
        // patientId is the only filter of the tag query, so the request is rejected before the
        // database is touched.
        if (patientId == null) {
            return ResponseData.error("患者id不能为空！");
        }
        // Returns only tags whose delFlag is "0", which hides those delTag has marked with "1".
        List<OutEtubeStudioPatientTagEntity> list= outEtubeStudioPatientTagMapper.selectList(Wrappers.<OutEtubeStudioPatientTagEntity>lambdaQuery()
                                                        .eq(OutEtubeStudioPatientTagEntity::getPatientId, patientId)
                                                        .eq(OutEtubeStudioPatientTagEntity::getDelFlag, "0"));
        return ResponseData.success(list);
    }

    @Override
    public ResponseData delTag(OutEtubeStudioPatientTagEntity entity) {
        Integer id = entity.getId();
        if (id == null) {
            return ResponseData.error("id不能为空！");
        }
        // Soft delete: the row stays and only delFlag and delTime change, so the tag drops out of
        // queryTag.
        entity.setDelFlag("1");
        // A new formatter is made on each call, which keeps the non-thread-safe SimpleDateFormat
        // out of shared state. The time is stored as text in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        entity.setDelTime(format.format(new Date()));
        // updateById matches on the entity's id. Under MyBatis-Plus's default field strategy, any
        // other non-null fields the caller sent are written too. A result of 0 means no tag has
        // that id.
        int updateCount = outEtubeStudioPatientTagMapper.updateById(entity);
        if (updateCount != 1) {
            return ResponseData.error("删除失败！");
        }
        return ResponseData.success().delete();
    }

    @Override
    public ResponseData addTag(OutEtubeStudioPatientTagEntity entity) {
        Integer patientId = entity.getPatientId();
        if (patientId == null) {
            return ResponseData.error("患者id不能为空！");
        }
        // A blank tagName is rejected as well as a null one. delFlag is not set here, and queryTag
        // lists the tag only once that field holds "0".
        String tagName = entity.getTagName();
        if (StringUtil.isBlank(tagName)) {
            return ResponseData.error("标签名称不能为空！");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        entity.setCreateTime(format.format(new Date()));
        int insert = outEtubeStudioPatientTagMapper.insert(entity);
        if (insert != 1) {
            return ResponseData.error("添加失败！");
        }
        return ResponseData.success().save();
    }

    @Override
    public ResponseData removePatient(OutEtubeStudioPatientEntity entity) {
        // Deletes every link row that matches both patientId and studioCode. A result of 0 means
        // the patient was not in that studio, and the patient row is then left unchanged.
        int delete = studioPatientMapper.delete(Wrappers.<OutEtubeStudioPatientEntity>lambdaQuery()
                .eq(OutEtubeStudioPatientEntity::getPatientId, entity.getPatientId())
                .eq(OutEtubeStudioPatientEntity::getStudioCode, entity.getStudioCode()));
        if (delete == 0) {
            return ResponseData.error("操作失败!");
        }
        // This fresh entity carries only etubePushType, so under the default field strategy the
        // update writes just that column, on the row whose id equals patientId.
        PatientEntity patient = new PatientEntity();
        patient.setEtubePushType(0);
        patientMapper.update(patient, Wrappers.<PatientEntity>lambdaUpdate().eq(PatientEntity::getId, entity.getPatientId()));

        return ResponseData.success("患者已移除工作室！");
    }
}
