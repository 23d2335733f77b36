/*
 * Contract for follow-up tasks, each operation taking the task entity as filter or data. The
 * detail query declares ParseException, so callers going through this interface must still handle
 * it.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksVo;
import com.github.pagehelper.PageInfo;

import java.text.ParseException;
import java.util.List;

/**
 * Follow-up tasks: list, detail and update.
 */
public interface OutFollowUpTasksService {

    PageInfo<OutFollowUpTasksEntity> outFollowUpTasksSelect(OutFollowUpTasksEntity entity);

    List<OutFollowUpTasksVo> queryTaskDetail(OutFollowUpTasksEntity entity) throws ParseException;

    void outFollowUpTasksUpdate(OutFollowUpTasksEntity entity);
}
