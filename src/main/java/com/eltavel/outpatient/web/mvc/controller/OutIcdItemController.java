/*
 * Handles ICD diagnosis items under /outIcdItem: a pinyin-code refresh for the tenant, query, add,
 * edit and delete for offline clinics, and a lookup by code list for online clinics. Each endpoint
 * takes the tenant from CommonRequest and passes it to OutIcdItemService, either on the DTO or
 * entity or, for the code lookup, as a separate argument. The four offline endpoints validate the
 * body and return the first field error's message instead of calling the service.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.dto.QueryOutIcdItemDto;
import com.eltavel.outpatient.api.model.OutIcdItem;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutIcdItemService;
import com.github.pagehelper.PageInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * (OutIcdItem)表控制层
 */
@Api("icd信息")
@RestController
@RequestMapping("/outIcdItem")
public class OutIcdItemController {
    /**
     * 服务对象
     */
    @Resource
    private OutIcdItemService outIcdItemService;
    /**
     * CommonRequest supplies the tenant used by every endpoint in this controller.
     */
    @Autowired
    private CommonRequest commonRequest;

    /**
     * 刷新拼音码
     */
    @ApiOperation("刷新诊断表内的拼音码")
    @PostMapping("/changeForPyCode")
    public ResponseData changeForPyCode(){
        // The refresh covers only the caller's tenant, and the success message is returned once
        // the service call completes.
        outIcdItemService.changeForPyCode(commonRequest.getTenant());
        return ResponseData.success("拼音码刷新成功！");
    }


    //----------------------------线下门诊---------------------------------------------

    /**
     * 查询ICD信息-线下门诊
     *
     * @param parameter
     * @return
     */
    @PostMapping("/v1/queryIcd")
    @Operation(description = "查询ICD信息")
    @ApiOperation(value = "线下门诊-查询ICD信息", httpMethod = "POST", notes = "线下门诊-查询ICD信息")
    public ResponseData<PageInfo<OutIcdItem>> queryIcd(@RequestBody @Valid QueryOutIcdItemDto parameter, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            // When validation fails, only the first field error's default message is sent back,
            // even if several fields are invalid.
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The tenant is set after validation, so a tenantId in the body neither affects validation
        // nor reaches the query.
        parameter.setTenantId(commonRequest.getTenant());
        return this.outIcdItemService.queryIcd(parameter);
    }

    /**
     * 新增ICD信息-线下门诊
     *
     * @param parameter
     * @return
     */
    @PostMapping("/v1/addIcd")
    @Operation(description = "新增ICD信息")
    @ApiOperation(value = "线下门诊-新增ICD信息", httpMethod = "POST", notes = "线下门诊-新增ICD信息")
    public ResponseData addIcd(@RequestBody @Valid OutIcdItem parameter, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The body's tenant is replaced with the caller's before the item is stored.
        parameter.setTenantId(commonRequest.getTenant());
        this.outIcdItemService.addIcd(parameter);
        return ResponseData.success();
    }

    /**
     * 编辑ICD信息-线下门诊
     *
     * @param parameter
     * @return
     */
    @PostMapping("/v1/editIcd")
    @Operation(description = "编辑ICD信息")
    @ApiOperation(value = "线下门诊-编辑ICD信息", httpMethod = "POST", notes = "线下门诊-编辑ICD信息")
    public ResponseData editIcd(@RequestBody @Valid OutIcdItem parameter, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Editing is scoped by the caller's tenant, which overwrites the body value.
        parameter.setTenantId(commonRequest.getTenant());
        this.outIcdItemService.editIcd(parameter);
        return ResponseData.success();
    }

    /**
     * 删除ICD信息-线下门诊
     *
     * @param parameter
     * @return
     */
    @PostMapping("/v1/delIcd")
    @Operation(description = "删除ICD信息")
    @ApiOperation(value = "线下门诊-删除ICD信息", httpMethod = "POST", notes = "线下门诊-删除ICD信息")
    public ResponseData delIcd(@RequestBody @Valid OutIcdItem parameter, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The delete request carries the caller's tenant along with the item fields.
        parameter.setTenantId(commonRequest.getTenant());
        this.outIcdItemService.delIcd(parameter);
        return ResponseData.success();
    }

    //----------------------------结束---------------------------------------------

    /**
     * 查询ICD信息-线上门诊
     *
     * @param icdCodes
     * @return
     */
    @PostMapping("/queryIcdByCode")
    @Operation(description = "查询ICD信息")
    @ApiOperation(value = "线上门诊-查询ICD信息", httpMethod = "POST", notes = "线上门诊-查询ICD信息")
    public ResponseData<List<OutIcdItem>> queryIcdByCode(@RequestBody List<String> icdCodes) {
        // The tenant travels as its own argument because the body is a bare list of codes with no
        // field to hold it, and the list is passed on without checking whether it is empty.
        Integer tenantId = commonRequest.getTenant();
        return this.outIcdItemService.queryIcdByCode(icdCodes,tenantId);
    }

}
