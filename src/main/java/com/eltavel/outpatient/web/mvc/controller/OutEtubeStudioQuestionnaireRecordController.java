/*
 * Lists studio questionnaire records by page and creates or edits them under
 * /studioQuestionnaireRecord. saveOrEdit stamps a create time when there is no id and an update
 * time otherwise, and it records the acting user only when an edit marks the record deleted. The
 * prepared entity then goes to OutEtubeStudioQuestionnaireRecordService, whose response is
 * returned.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireRecordEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutEtubeStudioQuestionnaireRecordService;
import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/studioQuestionnaireRecord")
public class OutEtubeStudioQuestionnaireRecordController {

    @Autowired
    private OutEtubeStudioQuestionnaireRecordService questionnaireRecordService;

    @Autowired
    private CommonRequest commonRequest;

    /**
     * 工作室问卷记录查询
     * @param param
     * @return
     */
    @PostMapping("/pageList")
    public ResponseData<PageInfo<OutEtubeStudioQuestionnaireRecordEntity>>  pageList(@RequestBody OutEtubeStudioQuestionnaireRecordEntity param){
        return questionnaireRecordService.pageList(param);
    }

    /**
     * 工作室问卷记录新建与编辑
     * @param param
     * @return
     */
    @PostMapping("/saveOrEdit")
    public ResponseData saveOrEdit(@RequestBody OutEtubeStudioQuestionnaireRecordEntity param) {
        // Timestamps are local-time strings in "yyyy-MM-dd HH:mm:ss" form, formatted per request.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = format.format(new Date());
        Integer id = param.getId();
        // New records get only a create time, and no creator id is set on this path.
        if (id==null){
            //新建
            param.setCreateTime(timeStr);
        }else {
            //编辑
            param.setUpdateTime(timeStr);
        Integer delFlag = param.getDelFlag();
            // A delFlag of exactly 1 counts as a delete and is the only case that records
            // updateId, so a plain edit or a null delFlag leaves the updater unset.
            if (delFlag!=null&&delFlag==1) {
                //删除
                Integer userId = commonRequest.getUserId();
                param.setUpdateId(userId);
            }
        }

        return questionnaireRecordService.saveOrEdit(param);
    }

}
