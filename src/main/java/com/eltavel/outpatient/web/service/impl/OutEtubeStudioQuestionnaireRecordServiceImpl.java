/*
 * Lists and saves questionnaire push records. pageList builds a paged query in which id,
 * studioCode, patientId and userId each narrow the result only when supplied. It always keeps rows
 * with delFlag "0" and sorts them newest createTime first. saveOrEdit inserts when the record has
 * no id and otherwise updates the row with that id.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireRecordEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.data.repository.OutEtubeStudioQuestionnaireRecordMapper;
import com.eltavel.outpatient.web.service.OutEtubeStudioQuestionnaireRecordService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E听筛
 * 问卷推送记录
 */
@Service
public class OutEtubeStudioQuestionnaireRecordServiceImpl implements OutEtubeStudioQuestionnaireRecordService {

    @Autowired
    private OutEtubeStudioQuestionnaireRecordMapper questionnaireRecordMapper;

    @Override
    public ResponseData<PageInfo<OutEtubeStudioQuestionnaireRecordEntity>> pageList(OutEtubeStudioQuestionnaireRecordEntity param) {
        // This must stay directly before selectList, because PageHelper pages only the next query
        // on the thread.
        PageHelper.startPage(param.getCurrent(),param.getSize());
        // Each eq with a leading condition is dropped when that condition is false. For example,
        // if only studioCode "A1" is given, the query becomes studio_code = 'A1' AND del_flag =
        // '0'. A blank studioCode counts as absent.
        List<OutEtubeStudioQuestionnaireRecordEntity> list = questionnaireRecordMapper.selectList(Wrappers.<OutEtubeStudioQuestionnaireRecordEntity>lambdaQuery()
                        .eq(param.getId() != null,OutEtubeStudioQuestionnaireRecordEntity::getId, param.getId())
                        .eq(StringUtil.isNotBlank(param.getStudioCode()),OutEtubeStudioQuestionnaireRecordEntity::getStudioCode, param.getStudioCode())
                        .eq(param.getPatientId() != null,OutEtubeStudioQuestionnaireRecordEntity::getPatientId, param.getPatientId())
                        .eq(param.getUserId() != null,OutEtubeStudioQuestionnaireRecordEntity::getUserId, param.getUserId())
                        .eq(OutEtubeStudioQuestionnaireRecordEntity::getDelFlag, "0")
                        .orderByDesc(OutEtubeStudioQuestionnaireRecordEntity::getCreateTime)

        );
        // Wraps the paged list, so the total comes from PageHelper's count query rather than from
        // the size of this page.
        PageInfo<OutEtubeStudioQuestionnaireRecordEntity> page = new PageInfo<>(list);
        return ResponseData.success(page);
    }

    @Override
    public ResponseData saveOrEdit(OutEtubeStudioQuestionnaireRecordEntity param) {
        Integer id = param.getId();
        // A null id selects insert. Any non-null id is treated as an existing record to update.
        if (id == null) {
            int insert = questionnaireRecordMapper.insert(param);
            if (insert == 0) {
                return ResponseData.error("保存失败！");
            }
            return ResponseData.success().save();
        }else {
            // Matches on id and, under the default field strategy, writes only the fields that are
            // non-null in param. A result of 0 means no record has that id.
            int update = questionnaireRecordMapper.update(param, Wrappers.<OutEtubeStudioQuestionnaireRecordEntity>lambdaUpdate().eq(OutEtubeStudioQuestionnaireRecordEntity::getId, param.getId()));
            if (update == 0) {
                return ResponseData.error("操作失败！");
            }
            return ResponseData.success();
        }

    }
}
