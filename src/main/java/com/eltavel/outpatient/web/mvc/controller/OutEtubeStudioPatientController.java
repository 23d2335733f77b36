/*
 * Routes studio patient operations under /studioPatient: listing patients of a studio, removing a
 * patient from a studio, and querying, adding and deleting patient tags. The handlers pass request
 * bodies to OutEtubeStudioPatientService and return its response directly. Only removal is checked
 * for parameters here, and only the tag writes add the current user id from CommonRequest.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.model.OutEtubeStudioPatientEntity;
import com.eltavel.outpatient.api.model.OutEtubeStudioPatientTagEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutEtubeStudioPatientService;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/studioPatient")
public class OutEtubeStudioPatientController {

    @Autowired
    private OutEtubeStudioPatientService studioPatientService;

    @Autowired
    private CommonRequest commonRequest;

    @PostMapping("/queryPatientByStudio")
    private ResponseData<PageInfo<PatientEntity>> queryPatientByStudio(@RequestBody OutEtubeStudioPatientEntity entity){
        // No tenant or user is added before the studio query, so filtering relies entirely on the
        // body fields.
        return studioPatientService.queryPatientByStudio(entity);
    }

    @PostMapping("/removePatient")
    private ResponseData removePatient(@RequestBody OutEtubeStudioPatientEntity entity){
        Integer patientId = entity.getPatientId();
        String studioCode = entity.getStudioCode();
        // Both a patient id and a non-blank studio code are required, and if either is missing an
        // error is returned without calling the service.
        if (patientId==null||StringUtil.isBlank(studioCode)) return ResponseData.error("参数不能为空！");
        return studioPatientService.removePatient(entity);
    }

    @PostMapping("/queryTag")
    private ResponseData<List<OutEtubeStudioPatientTagEntity>> queryTag(@RequestBody OutEtubeStudioPatientTagEntity entity){
        return studioPatientService.queryTag(entity);
    }

    @PostMapping("/delTag")
    private ResponseData<PageInfo<PatientEntity>> delTag(@RequestBody OutEtubeStudioPatientTagEntity entity){
        Integer userId = commonRequest.getUserId();
        // Deletion is sent as a flag of "1" plus the deleting user, so the service receives a
        // marked entity rather than a bare id.
        entity.setDelFlag("1");
        entity.setDelUserId(userId);
        return studioPatientService.delTag(entity);
    }

    @PostMapping("/addTag")
    private ResponseData addTag(@RequestBody OutEtubeStudioPatientTagEntity entity){
        Integer userId = commonRequest.getUserId();
        // Only the creating user is stamped; any other tag fields are taken from the body as sent.
        entity.setCreateUserId(userId);
         return studioPatientService.addTag(entity);
    }

}
