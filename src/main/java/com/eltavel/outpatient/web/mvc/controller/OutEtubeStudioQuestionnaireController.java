/*
 * Lists studio questionnaires by page and creates or edits them under /studioQuestionnaire. For
 * saveOrEdit, a missing id means a new record that gets the create time and creator, while a
 * present id gets the update time and updater, both taken from the current time and CommonRequest
 * before the service call.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.model.OutEtubeStudioQuestionnaireEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutEtubeStudioQuestionnaireService;
import com.github.pagehelper.PageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作室问卷
 */

@RestController
@RequestMapping("/studioQuestionnaire")
public class OutEtubeStudioQuestionnaireController {

    @Autowired
    private OutEtubeStudioQuestionnaireService questionnaireService;

    @Autowired
    private CommonRequest commonRequest;
    /**
     * 工作室问卷查询
     * @param param
     * @return
     */
    @PostMapping("/pageList")
    public ResponseData<PageInfo<OutEtubeStudioQuestionnaireEntity>>  pageList( @RequestBody OutEtubeStudioQuestionnaireEntity param){
        return questionnaireService.pageList(param);
    }

    /**
     * 工作室问卷新建与编辑
     * @param param
     * @return
     */
    @PostMapping("/saveOrEdit")
    public ResponseData saveOrEdit(@RequestBody OutEtubeStudioQuestionnaireEntity param){
        // A new formatter is made on each call, and the timestamp is stored as a "yyyy-MM-dd
        // HH:mm:ss" string rather than a Date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = format.format(new Date());
        Integer userId = commonRequest.getUserId();
        Integer id = param.getId();
        // The presence of an id alone picks the branch, so a client that sends an id always gets
        // an edit, never a create.
        if (id==null) {
            //新建
            param.setCreateTime(timeStr);
            param.setCreateId(userId);
        }else {
            //编辑
            param.setUpdateTime(timeStr);
            param.setUpdateId(userId);
        }
       // The service decides between insert and update, and this handler only prepares the audit
       // fields.
       return questionnaireService.saveOrEdit(param);
    }

}
