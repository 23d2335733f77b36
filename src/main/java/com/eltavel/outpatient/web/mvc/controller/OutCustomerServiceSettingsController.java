/*
 * Serves customer-service settings for patients: an Excel import of follow-up patients, plus save,
 * paged select, update and delete. Each JSON endpoint takes the tenant from CommonRequest and
 * writes it onto the entity, overriding any tenant in the body, before calling
 * OutCustomerServiceSettingsService. Save, update and delete first check for target patients
 * (update also accepts a user reassignment) and return an error response without touching the
 * service when they are missing.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.excel.OutFollowUpSettingsImportListener;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import com.eltavel.outpatient.api.util.EasyExcelUtil;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutCustomerServiceSettingsService;
import com.github.pagehelper.PageInfo;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class OutCustomerServiceSettingsController {

    @Autowired
    private OutCustomerServiceSettingsService outCustomerServiceSettingsService;

    @Autowired
    private CommonRequest commonRequest;

    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 回访设置新建用户Excel导入
     *
     * @param file
     * @return
     * @throws IOException
     */
    @PostMapping("/out/follow/up/settings/importPatient")
    public ResponseData importPatient(@RequestPart("file") MultipartFile file) throws IOException {
        // Rows of the uploaded sheet are read into OutFollowUpSettingsImportVo objects through the
        // given listener, and a read failure surfaces as IOException.
        List<OutFollowUpSettingsImportVo> list =
                EasyExcelUtil.importExcel(file, new OutFollowUpSettingsImportVo(), new OutFollowUpSettingsImportListener());
        // The whole parsed list goes to the service in one call, and no tenant or user is attached
        // to it here, unlike the JSON endpoints below.
        outCustomerServiceSettingsService.importPatient(list);
        return ResponseData.success();
    }

    @ApiOperation(value = "保存客服设置", httpMethod = "POST", notes = "保存客服设置")
    @RequestMapping("/out/customer/service/settings/save")
    public ResponseData outCustomerServiceSettingsSave(@RequestBody @Valid OutCustomerServiceSettingsEntity entity) {
        List<Integer> patientIds = entity.getPatientIds();
        // A null or empty patient list is rejected before the tenant is read, so the service never
        // saves settings without target patients.
        if (patientIds == null || patientIds.size() == 0) {
            return ResponseData.error("患者id为空");
        }
        Integer userId = commonRequest.getUserId();
        Integer tenant = commonRequest.getTenant();
        String changeRecord = entity.getChangeRecord();
        // The tenant comes from the request context and overwrites whatever tenantId the client
        // sent.
        entity.setTenantId(tenant);
        // The caller's user id is appended to the change trail with "->": a record "12->34" saved
        // by user 56 becomes "12->34->56", and a blank or missing record becomes just "56".
        entity.setChangeRecord(StringUtils.isNotBlank(changeRecord) ? changeRecord + "->" + userId : userId + "");
        outCustomerServiceSettingsService.outCustomerServiceSettingsSave(entity);
        return ResponseData.success().save();
    }

    @ApiOperation(value = "查询客服设置", httpMethod = "POST", notes = "查询客服设置")
    @RequestMapping("/out/customer/service/settings/select")
    public ResponseData<OutCustomerServiceSettingsEntity> outCustomerServiceSettingsSelect(@RequestBody @Valid OutCustomerServiceSettingsEntity entity) {
        // Only the tenant is forced here; paging and filter fields come from the request body as
        // sent.
        entity.setTenantId(commonRequest.getTenant());
        PageInfo<OutCustomerServiceSettingsEntity> list = outCustomerServiceSettingsService.outCustomerServiceSettingsSelect(entity);
        return ResponseData.success(list);
    }

    @ApiOperation(value = "编辑客服设置", httpMethod = "POST", notes = "编辑客服设置")
    @RequestMapping("/out/customer/service/settings/update")
    public ResponseData outCustomerServiceSettingsUpdate(@RequestBody @Valid OutCustomerServiceSettingsEntity entity) {
        List<Integer> patientIds = entity.getPatientIds();
        Integer oldUserId = entity.getOldUserId();
        Integer newUserId = entity.getNewUserId();
        // The request passes if it has a patient list or a complete old/new user pair. For
        // example, patientIds [1] with no user ids passes, while no patients with only oldUserId 3
        // fails because newUserId is null.
        if ((patientIds==null||patientIds.size()==0)&&(oldUserId==null||newUserId==null)) {
            return ResponseData.error("参数不完整");
        }
        Integer tenant = commonRequest.getTenant();
        entity.setTenantId(tenant);
        outCustomerServiceSettingsService.outCustomerServiceSettingsUpdate(entity);
        return ResponseData.success().save();
    }

    @ApiOperation(value = "删除客服设置", httpMethod = "POST", notes = "删除客服设置")
    @RequestMapping("/out/customer/service/settings/delete")
    public ResponseData outCustomerServiceSettingsDelete(@RequestBody @Valid OutCustomerServiceSettingsEntity entity) {
        List<Integer> patientIds = entity.getPatientIds();
        // Same guard as save: with no patient ids the service is not called.
        if (patientIds == null || patientIds.size() == 0) {
            return ResponseData.error("患者id为空");
        }
        Integer tenant = commonRequest.getTenant();
        entity.setTenantId(tenant);
        outCustomerServiceSettingsService.outCustomerServiceSettingsDelete(entity);
        return ResponseData.success().delete();
    }
}
