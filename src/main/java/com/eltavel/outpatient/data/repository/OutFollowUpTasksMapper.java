/*
 * Extends BaseMapper with follow-up task statements: a user's patients, dispense dates by patient
 * or by task, task details, batch task creation and an Excel export.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.excel.TestExcel;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksVo;
import com.eltavel.outpatient.api.vo.TaskByPatientVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

public interface OutFollowUpTasksMapper extends BaseMapper<OutFollowUpTasksEntity> {

    List<OutCustomerServiceSettingsEntity> queryMyPatientDetail(Integer userId);

    List<TaskByPatientVo> queryDispenseDateByPatientId(@Param("patientIds") List<Integer> patientIds);

    List<OutFollowUpTasksVo> queryTaskDetail(OutFollowUpTasksEntity task);

    List<TaskByPatientVo> queryDispenseDateByTask();

    List<TaskByPatientVo> queryDispenseDateByTaskLast();

    /**
     * The batch is bound under the name list.
     */
    int createTask(@Param("list") List<OutFollowUpTasksEntity> list);

    /**
     * Filters come as a loose map whose keys must match the statement's parameters.
     */
    List<TestExcel> export2(Map<String, Object> param);
}
