/*
 * Serves follow-up tasks from one mapper and scopes every query by tenant. The list pages the
 * tasks owned by the requesting user. The detail query first confirms that the task exists in the
 * tenant and only then runs the mapper's detail query. The update writes only the fields that were
 * supplied.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksVo;
import com.eltavel.outpatient.data.repository.OutFollowUpTasksMapper;
import com.eltavel.outpatient.web.service.OutFollowUpTasksService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        // PageHelper pages only the select on the next line.
        PageHelper.startPage(entity.getCurrent(), entity.getSize());
        // Tasks of the requesting user (reqUserId), optionally limited to one status, with the
        // latest follow-up date first and id breaking ties.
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
        // Loading the task within the tenant first means a task id from another tenant returns an
        // empty list instead of details.
        OutFollowUpTasksEntity task = tasksMapper.selectOne(Wrappers.<OutFollowUpTasksEntity>lambdaQuery()
                .eq(OutFollowUpTasksEntity::getId, entity.getId())
                .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId()));
        return task == null ? new ArrayList<>() : tasksMapper.queryTaskDetail(task);
    }

    /**
     * 更新回访任务（状态、回访结果、备注、客服）
     */
    @Override
    public void outFollowUpTasksUpdate(OutFollowUpTasksEntity entity) {
        // The update time is written as a formatted string in the server's default time zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Passing a null entity with conditional set() calls writes only the non-null fields. Here
        // userId reassigns the task, which differs from the select's reqUserId filter.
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
