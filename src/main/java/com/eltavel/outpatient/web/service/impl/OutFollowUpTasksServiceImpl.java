package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksVo;
import com.eltavel.outpatient.api.vo.TaskByDispense;
import com.eltavel.outpatient.api.vo.TaskByDrugVo;
import com.eltavel.outpatient.api.vo.TaskByPatientVo;
import com.eltavel.outpatient.data.repository.OutFollowUpTasksMapper;
import com.eltavel.outpatient.web.service.OutFollowUpTasksService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OutFollowUpTasksServiceImpl implements OutFollowUpTasksService {

    @Resource
    private OutFollowUpTasksMapper tasksMapper;

    /**
     * 查询当前客服的回访任务
     */
    @Override
    public PageInfo<OutFollowUpTasksEntity> outFollowUpTasksSelect(OutFollowUpTasksEntity entity) {
        PageHelper.startPage(entity.getCurrent(), entity.getSize());
        List<OutFollowUpTasksEntity> list = tasksMapper.selectList(Wrappers.<OutFollowUpTasksEntity>lambdaQuery()
                .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId())
                .eq(OutFollowUpTasksEntity::getUserId, entity.getReqUserId())
                .eq(entity.getStatus() != null, OutFollowUpTasksEntity::getStatus, entity.getStatus())
                .orderByDesc(OutFollowUpTasksEntity::getFollowUpDate)
                .orderByDesc(OutFollowUpTasksEntity::getId));
        return new PageInfo<>(list);
    }

    /**
     * 任务详情：任务患者该药的每次发药及其用药结束日
     */
    @Override
    public List<OutFollowUpTasksVo> queryTaskDetail(OutFollowUpTasksEntity entity) {
        OutFollowUpTasksEntity task = tasksMapper.selectOne(Wrappers.<OutFollowUpTasksEntity>lambdaQuery()
                .eq(OutFollowUpTasksEntity::getId, entity.getId())
                .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId()));
        if (task == null) {
            return new ArrayList<>();
        }
        List<TaskByPatientVo> patients = tasksMapper.queryDispenseDateByPatientId(Collections.singletonList(task.getPatientId()));
        List<OutFollowUpTasksVo> list = new ArrayList<>();
        for (TaskByPatientVo patient : patients) {
            for (TaskByDrugVo drug : patient.getDrugVos()) {
                if (!Objects.equals(drug.getDrugName(), task.getDrugName())) {
                    continue;
                }
                for (TaskByDispense dispense : drug.getDispenseList()) {
                    OutFollowUpTasksVo vo = new OutFollowUpTasksVo();
                    vo.setDrugName(drug.getDrugName());
                    vo.setOpdId(dispense.getOpdId());
                    vo.setOutpatientNo(dispense.getOutpatientNo());
                    vo.setDispenseDateTime(dispense.getDispenseDateTime());
                    vo.setMedicationDays(dispense.getMedicationDays());
                    vo.setFollowUpDate(dispense.getFollowUpDate());
                    list.add(vo);
                }
            }
        }
        return list;
    }

    /**
     * 更新回访任务（状态、回访结果、备注、客服）
     */
    @Override
    public void outFollowUpTasksUpdate(OutFollowUpTasksEntity entity) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tasksMapper.update(null, Wrappers.<OutFollowUpTasksEntity>lambdaUpdate()
                .set(entity.getStatus() != null, OutFollowUpTasksEntity::getStatus, entity.getStatus())
                .set(entity.getResult() != null, OutFollowUpTasksEntity::getResult, entity.getResult())
                .set(entity.getRemark() != null, OutFollowUpTasksEntity::getRemark, entity.getRemark())
                .set(entity.getUserId() != null, OutFollowUpTasksEntity::getUserId, entity.getUserId())
                .set(OutFollowUpTasksEntity::getUpdateTime, now)
                .eq(OutFollowUpTasksEntity::getId, entity.getId())
                .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId()));
    }
}
