/*
 * Manages the doctors of a studio through save, paged select, update and delete endpoints, each
 * stamping the caller's tenant from CommonRequest onto the entity. On save it also derives the
 * hospital, doctor and invite codes from the tenant and the user id before the service stores the
 * record.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.model.OutEtubeStudioDoctorEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutEtubeStudioDoctorService;
import com.github.pagehelper.PageInfo;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OutEtubeStudioDoctorController {

    @Autowired
    private OutEtubeStudioDoctorService outEtubeStudioDoctorService;

    @Autowired
    private CommonRequest commonRequest;

    @RequestMapping("/out/etube/studio/Doctor/save")
    public ResponseData outEtubeStudioDoctorSave(@RequestBody @Valid OutEtubeStudioDoctorEntity entity) {
        Integer tenant = commonRequest.getTenant();
        // The user id is read from the request body, not from the logged-in session, and its
        // absence stops the save.
        Integer userId = entity.getUserId();
        if (userId == null) {
            return ResponseData.error("参数为空");
        }
        entity.setTenantId(tenant);
        // With tenant 7 and userId 42, hospitalCode becomes "YY-7" and both doctorCode and
        // inviteCode become "YS-42", so those two codes are always equal for a new doctor.
        entity.setHospitalCode("YY-"+tenant);
        entity.setDoctorCode("YS-"+userId);
        entity.setInviteCode("YS-"+userId);
        // The service returns the response itself, so any result message comes from there.
        return outEtubeStudioDoctorService.outEtubeStudioDoctorSave(entity);
    }

    @RequestMapping("/out/etube/studio/Doctor/select")
    public ResponseData<PageInfo<OutEtubeStudioDoctorEntity>> outEtubeStudioDoctorSelect(@RequestBody @Valid OutEtubeStudioDoctorEntity entity) {
        entity.setTenantId(commonRequest.getTenant());
        PageInfo<OutEtubeStudioDoctorEntity> list = outEtubeStudioDoctorService.outEtubeStudioDoctorSelect(entity);
        return ResponseData.success(list);
    }

    @RequestMapping("/out/etube/studio/Doctor/update")
    public ResponseData outEtubeStudioDoctorUpdate(@RequestBody @Valid OutEtubeStudioDoctorEntity entity) {
        entity.setTenantId(commonRequest.getTenant());
        outEtubeStudioDoctorService.outEtubeStudioDoctorUpdate(entity);
        // Update has no required-field check here, and the response is built locally after the
        // service call returns.
        return ResponseData.success().update();
    }

    @RequestMapping("/out/etube/studio/Doctor/delete")
    public ResponseData outEtubeStudioDoctorDelete(@RequestBody @Valid OutEtubeStudioDoctorEntity entity) {
        entity.setTenantId(commonRequest.getTenant());
        // The tenant is set so the service receives it along with the other fields.
        return outEtubeStudioDoctorService.outEtubeStudioDoctorDelete(entity);
    }

}
