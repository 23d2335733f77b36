/*
 * Lists and saves studio questionnaires. pageList returns a page of questionnaires with delFlag
 * "0", narrowed by id and studioCode when they are given and by a substring match on name.
 * saveOrEdit inserts when id is null and otherwise updates the row with that id.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.data.repository.OutEtubeStudioQuestionnaireMapper;
import com.eltavel.outpatient.web.service.OutEtubeStudioQuestionnaireService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E听筛
 * 问卷
 */
@Service
public class OutEtubeStudioQuestionnaireServiceImpl implements OutEtubeStudioQuestionnaireService {

    @Autowired
    private OutEtubeStudioQuestionnaireMapper questionnaireMapper;


    @Override
    public ResponseData<PageInfo<OutEtubeStudioQuestionnaireEntity>> pageList(OutEtubeStudioQuestionnaireEntity param) {
        // PageHelper applies to the next query only, so no other query may run between this call
        // and selectList.
        PageHelper.startPage(param.getCurrent(),param.getSize());
        // like wraps the name as %name%, so "听力" matches any name that contains it. There is no
        // order clause, so page order is whatever the database returns.
        List<OutEtubeStudioQuestionnaireEntity> list = questionnaireMapper.selectList(Wrappers.<OutEtubeStudioQuestionnaireEntity>lambdaQuery()
                        .eq(param.getId() != null,OutEtubeStudioQuestionnaireEntity::getId, param.getId())
                        .eq(StringUtil.isNotBlank(param.getStudioCode()),OutEtubeStudioQuestionnaireEntity::getStudioCode, param.getStudioCode())
                        .like(StringUtil.isNotBlank(param.getName()),OutEtubeStudioQuestionnaireEntity::getName, param.getName())
                        .eq(OutEtubeStudioQuestionnaireEntity::getDelFlag, "0")

        );
        PageInfo<OutEtubeStudioQuestionnaireEntity> page = new PageInfo<>(list);
        return ResponseData.success(page);
    }

    @Override
    public ResponseData saveOrEdit(OutEtubeStudioQuestionnaireEntity param) {
        Integer id = param.getId();
        // A null id selects insert. Any other id updates that row, and both branches report 0
        // affected rows as failure.
        if (id == null) {
            int insert = questionnaireMapper.insert(param);
            if (insert == 0) {
                return ResponseData.error("操作失败！");
            }
            return ResponseData.success().save();
        }else {
            // Only fields that are non-null in param are written under the default field strategy.
            // A result of 0 means the id matched no row.
            int update = questionnaireMapper.update(param, Wrappers.<OutEtubeStudioQuestionnaireEntity>lambdaUpdate().eq(OutEtubeStudioQuestionnaireEntity::getId, param.getId()));
            if (update == 0) {
                return ResponseData.error("操作失败！");
            }
            return ResponseData.success();
        }

    }
}
