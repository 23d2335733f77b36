/*
 * Exposes the outpatient prescription endpoints under /outPrescription: saving, checking,
 * querying, printing, deleting and voiding prescriptions, plus skin-test and external tisane
 * prescription handling. Most handlers follow the same path. They reject the request if bean
 * validation failed, then overwrite the DTO's tenant and operator fields with the caller's
 * identity from CommonRequest, then delegate to OutPrescriptionService or
 * OutSkinRecordsMapperService. Saving is the main exception: it first checks each drug's
 * restricted-indication codes against the visit's diagnoses through two mappers. For prescription
 * type 5 it also requires the prescription and every drug to use one of a fixed set of pharmacy
 * warehouses.
 */
package com.eltavel.outpatient.web.mvc.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.eltavel.outpatient.api.dto.medicalRecord.OutpatientInfomationDto;
import com.eltavel.outpatient.api.dto.medicalRecord.PerformSkinTestDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QuerySkinTestDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryWesternMedicinePrescriptionDto;
import com.eltavel.outpatient.api.dto.medicalRecord.WisQueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.netHospital.NetPrescriptionDto;
import com.eltavel.outpatient.api.dto.netHospital.PatientInfoDto;
import com.eltavel.outpatient.api.dto.netHospital.PrescriptionsDTO;
import com.eltavel.outpatient.api.dto.prescription.CheckDrugOpenLevelDto;
import com.eltavel.outpatient.api.dto.prescription.CheckObtainDrugDto;
import com.eltavel.outpatient.api.dto.prescription.OnlinePrescriptionCheckDto;
import com.eltavel.outpatient.api.dto.prescription.OutPrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.SavePrescriptionDrugsDto;
import com.eltavel.outpatient.api.dto.prescription.SavePrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.VoidPrescriptionDto;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;
import com.eltavel.outpatient.api.model.medicalRecord.OutMedicalRecordDiagnosis;
import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutTisanePrescription;
import com.eltavel.outpatient.api.model.prescription.OutTisaneUpdatePrescription;
import com.eltavel.outpatient.api.sysModel.request.SysEasyEntity;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.prescription.MyPrescriptionVo;
import com.eltavel.outpatient.api.vo.prescription.PatientDrugByOutpatientVo;
import com.eltavel.outpatient.api.vo.prescription.PrescriptionHistoryVo;
import com.eltavel.outpatient.api.vo.prescription.PrescriptionInfoVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionPrintingDataVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionsListVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.QuerySkinTestListVo;
import com.eltavel.outpatient.api.vo.prescription.QueryWesternMedicinePrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.WesternMedicinePrescriptionVo;
import com.eltavel.outpatient.api.vo.prescription.WesternMedicinePrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.WisPrescriptionHistoryVo;
import com.eltavel.outpatient.api.vo.thirdUseDrugVerify.RationDrugUseVo;
import com.eltavel.outpatient.data.repository.HlRimpMapper;
import com.eltavel.outpatient.data.repository.OutMedicalRecordDiagnosisMapper;
import com.eltavel.outpatient.web.aspect.IpUtils;
import com.eltavel.outpatient.web.aspect.UserOptLogger;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutPrescriptionService;
import com.eltavel.outpatient.web.service.OutSkinRecordsMapperService;

import io.swagger.annotations.ApiOperation;
import io.swagger.v3.oas.annotations.Operation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/outPrescription")
public class OutPrescriptionController {

    /**
     * Logger used only by drugIndication when a drug's indication check passes.
     */
    private static final Logger log = LoggerFactory.getLogger(OutPrescriptionController.class);
    /**
     * Main service that the prescription endpoints delegate to; it receives the DTOs after tenant
     * and operator fields have been filled in here.
     */
    @Resource
    private OutPrescriptionService outPrescriptionService;
    /**
     * Service for skin-test listing and execution, used only by querySkinTestList and
     * performSkinTest.
     */
    @Resource
    private OutSkinRecordsMapperService outSkinRecordsMapperService;
    /**
     * Supplies the current caller's tenant, user id and user name; handlers copy these into
     * request DTOs so the services act for the caller rather than for values sent by the client.
     */
    @Autowired
    private  CommonRequest commonRequest ;

    /**
     * Queried directly by drugIndication to load the diagnoses recorded for an outpatient number
     * within the caller's tenant.
     */
    @Resource
    private OutMedicalRecordDiagnosisMapper outMedicalRecordDiagnosisMapper;

    /**
     * Queried directly by drugIndication to load restricted-indication rows keyed by a drug's
     * medical insurance project code.
     */
    @Resource
    private HlRimpMapper hlRimpMapper;

    /**
     * Checks whether the calling doctor may prescribe the requested drug; tenant and doctor id
     * always come from the session, so a client cannot check on behalf of another doctor.
     */
    @ApiOperation("校验该医生是否有开取该药品的权限")
    @PostMapping("/checkOpenDrugOpenLevel")
    public ResponseData checkOpenDrugOpenLevel(@RequestBody @Valid CheckDrugOpenLevelDto dto){
        dto.setTenantId(commonRequest.getTenant());
        dto.setDoctorId(commonRequest.getUserId());
        // Whatever the service returns is wrapped as a success payload, so a negative permission
        // result still arrives with a success status.
        return ResponseData.success(outPrescriptionService.checkOpenDrugOpenLevel(dto));
    }

    /**
     * @Description: 定时处方作废
     * @parameter: VoidPrescriptionDto
     * @return: ResponseData
     */
    @ApiOperation(value = "定时作废待付款的处方")
    @UserOptLogger(operation = "定时作废待付款的处方")
    @PostMapping("/timingVoidPrescription")
    public ResponseData timingVoidPrescription(@RequestBody VoidPrescriptionDto dto) {
        // 处方作废
        outPrescriptionService.timingVoidPrescription();
        // The fixed success message is returned once the service call completes; any exception
        // from the service propagates instead of producing this response.
        return ResponseData.success("处方作废成功！");
    }

    /**
     * @Description: 作废指定时间待付款的处方
     * @parameter: VoidPrescriptionDto
     * @return: ResponseData
     */
    @ApiOperation(value = "作废指定时间待付款的处方")
    @UserOptLogger(operation = "处方")
    @PostMapping("/voidPrescriptionByDate")
    public ResponseData voidPrescriptionByDate(@RequestBody VoidPrescriptionDto dto) {
        // 获取当前操作人租户
        dto.setTenantId(commonRequest.getTenant());
        // 处方作废
        outPrescriptionService.voidPrescriptionByDate(dto);
        // As with the timed void, the same fixed message is returned whether or not any
        // prescriptions matched the given date, as long as the service does not throw.
        return ResponseData.success("处方作废成功！");
    }

    /**
     * Lists the prescriptions of one outpatient visit, scoped to the caller's tenant.
     */
    @PostMapping("/v1/queryPrescriptions")
    @Operation(description = "根据门诊号，查询处方列表")
    @ApiOperation(value = "处方-查询处方列表", httpMethod = "POST", notes = "处方-查询处方列表")
    public ResponseData<QueryWesternMedicinePrescriptionsVo> queryPrescriptions(@RequestBody @Valid OutpatientInfomationDto parameter, BindingResult bindingResult){

        // Because a BindingResult parameter is declared, validation failures are collected here
        // instead of being thrown; only the first field error's default message is reported and
        // the remaining errors are dropped.
        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
       // Overwrites tenant, operator id and operator name with the session values after
       // validation, so values sent in the body for these fields are ignored.
       parameter.setTenantId(commonRequest.getTenant());
       parameter.setOperatorId(commonRequest.getUserId());
       parameter.setOperatorName(commonRequest.getUserName());
       return outPrescriptionService.queryPrescriptions(parameter);
    }

    /**
     * Queries prescriptions by patient id; unlike most handlers, this one passes the DTO on
     * without setting tenant or operator fields from the session.
     */
    @PostMapping("/queryPrescriptionsByPatientId")
    @Operation(description = "根据患者id查询处方")
    @ApiOperation(value = "处方-根据患者id查询处方", httpMethod = "POST", notes = "处方-根据患者id查询处方")
    public ResponseData<QueryPrescriptionsVo> queryPrescriptionsByPatientId(@RequestBody @Valid PatientInfoDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        return outPrescriptionService.queryPrescriptionsByPatientId(parameter);
    }

    /**
     * Saves a prescription in a fixed order: validation, the restricted-indication check, the
     * warehouse check for type 5, then identity fields, then the service save. A failure at any
     * step stops the later steps.
     */
    @PostMapping("/v1/savePrescription")
    @Operation(description = "保存处方")
    @ApiOperation(value = "处方-保存处方", httpMethod = "POST", notes = "处方-保存处方")
    public ResponseData<RationDrugUseVo> savePrescription(@RequestBody @Valid SavePrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }

        // May throw a RuntimeException when a drug's restricted indications do not match the
        // visit's diagnoses. The exception propagates out of this handler before the identity
        // fields are set or the service is called.
        drugIndication(parameter);

        //验证处方保存时，药品调拨
        //验证药剂中心id，对应的药剂中心所属仓位是否是有效处方流转药房仓位
        String[] warehouses = {"2024122210263130864","2025021410061088294","2025021410061088295"};
        // The fixed warehouse ids are wrapped in a list so contains() can test membership for both
        // the prescription-level warehouse and each drug's pharmacy id.
        List<String> warList = Arrays.asList(warehouses);
        Integer prescriptionClassifyType = parameter.getPrescriptionClassifyType();
        // Only prescriptions of classify type 5 go through the warehouse check; every other type
        // skips straight to saving.
        if (prescriptionClassifyType == 5) {
            String warehouse = parameter.getWarehouse();
            // The prescription-level warehouse must be one of the listed ids; otherwise the save
            // is refused with an error response and nothing is persisted.
            if(!warList.contains(warehouse)) {return ResponseData.error("药房非处方流转药房，请刷新页面后重开处方！");}
            List<SavePrescriptionDrugsDto> drugList = parameter.getDrugList();
            // Each drug's pharmacy id must also be in the list. For example, if the warehouse is
            // listed but one drug's pharmacyId is not, the loop returns an error at that drug and
            // nothing is saved.
            for (SavePrescriptionDrugsDto drug : drugList) {
                String drugWarehouse = drug.getPharmacyId();
                if (!warList.contains(drugWarehouse)) {
                    return ResponseData.error("药房非处方流转药房，请刷新页面后重开处方！");
                }
            }
        }
        // Identity fields are set only after all checks pass, just before delegating the save.
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        // The service result, typed as a rational-drug-use VO, is returned to the client
        // unchanged.
        return outPrescriptionService.savePrescription(parameter);
    }

    /**
     * Enforces restricted indications for each drug in a prescription. It loads the visit's
     * non-empty ICD codes for the caller's tenant, then for each drug loads the
     * restricted-indication rows matching the drug's medical insurance code. A drug passes if it
     * has no such rows, if the visit has no diagnosis codes, or if any visit code appears among
     * the rows' diagnosis codes. Otherwise it throws. Example: visit codes A and B with rows C and
     * B pass on B. Visit codes A and B with rows C and D throw, and the message lists "A,B".
     */
    private void drugIndication(SavePrescriptionDto parameter) {
        //根据门诊号获取诊断信息表中的诊断码
        QueryWrapper<OutMedicalRecordDiagnosis> outDiagnosis = new QueryWrapper<>();
        // Diagnoses are filtered by both tenant and outpatient number, so only the current visit's
        // diagnoses within the caller's tenant are considered.
        outDiagnosis.eq("tenant_id",commonRequest.getTenant());outDiagnosis.eq("outpatient_no",parameter.getOutpatientNo());
        List<OutMedicalRecordDiagnosis> outMedicalRecordDiagnoses = outMedicalRecordDiagnosisMapper.selectList(outDiagnosis);
        List<String> diagCodes;
        // Hutool's isEmptyIfStr is true for a non-string only when it is null, so an empty result
        // list still takes this branch and yields an empty code list.
        if (!StrUtil.isEmptyIfStr(outMedicalRecordDiagnoses)) {
            diagCodes = outMedicalRecordDiagnoses.stream().map(OutMedicalRecordDiagnosis::getIcdCode).filter(StrUtil::isNotEmpty).collect(Collectors.toList());
        } else {
            diagCodes = null;
        }
        //根据项目表中的医保编码获取限适应症表中的diag诊断码
        List<SavePrescriptionDrugsDto> drugList = parameter.getDrugList();
        // Same null-only test: a null drug list ends the check, while an empty list simply makes
        // the loop below do nothing.
        if (StrUtil.isEmptyIfStr(drugList)) {
            return;
        }
        // Inside this lambda, return moves on to the next drug, while the throw aborts the whole
        // check for the remaining drugs too.
        drugList.forEach(drugDto -> {
            String medicalInsuranceCode = drugDto.getMedicalInsuranceCode();
            // Restricted-indication rows are matched by project code alone, with no tenant
            // condition, so the same rows apply to every tenant.
            List<HlRimpEntity> hlRimpEntities = hlRimpMapper.selectList(Wrappers.<HlRimpEntity>lambdaQuery().eq(HlRimpEntity::getProjectCode, medicalInsuranceCode));
            // A drug with no restricted-indication rows, or a visit with no diagnosis codes, is
            // allowed through without comparing codes.
            if (hlRimpEntities.isEmpty() || diagCodes.isEmpty()) {
                //返回，直接放行
                return;
            }
            // Blank diagnosis codes in the restricted-indication rows are filtered out so they can
            // never match.
            List<String> hlRimpDiagCodes = hlRimpEntities.stream().map(HlRimpEntity::getDiagCode).filter(StrUtil::isNotEmpty).collect(Collectors.toList());
            // A single matching visit code is enough to accept the drug; the order of the visit
            // codes only affects which match is logged.
            for (String diagCode : diagCodes) {
                if (hlRimpDiagCodes.contains(diagCode)) {
                    log.info("直接放行", diagCode);
                    return;
                }
            }
            // Reached only when none of the visit's codes is among the drug's allowed codes; the
            // message lists all visit codes, not the drug's allowed ones.
            throw new RuntimeException("诊断代码 " + String.join(",", diagCodes) +" 不存在于 【限适应症-事情】 中，请你核对相对应信息！");
        });
    }

    /**
     * Updates the push status of a prescription entity. Validation errors land in the declared
     * BindingResult, which this handler does not inspect, so the entity is forwarded either way.
     * No tenant or operator is set from the session.
     */
    @PostMapping("/v1/updateExamineStatus")
    @Operation(description = "更新处方推送状态")
    @ApiOperation(value = "处方-更新处方推送状态", httpMethod = "POST", notes = "处方-更新处方推送状态")
    public ResponseData<RationDrugUseVo> updateExamineStatus(@RequestBody @Valid OutPrescription parameter, BindingResult bindingResult){

        return outPrescriptionService.updateExamineStatus(parameter);
    }

    /**
     * Runs the service-side prescription check on the same DTO type used for saving. It skips the
     * controller's restricted-indication and warehouse checks, which only run on save.
     */
    @PostMapping("/v1/checkPrescription")
    @Operation(description = "处方校验")
    @ApiOperation(value = "处方-校验处方", httpMethod = "POST", notes = "处方-校验处方")
    public ResponseData<RationDrugUseVo> checkPrescription(@RequestBody @Valid SavePrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.checkPrescription(parameter);
    }

    /**
     * Loads a prescription by its number, with tenant and operator taken from the session.
     */
    @PostMapping("/v1/queryPrescriptionsByNo")
    @Operation(description = "根据处方号查询处方")
    @ApiOperation(value = "处方-根据处方号查询处方", httpMethod = "POST", notes = "处方-根据处方号查询处方")
    public ResponseData<QueryPrescriptionsVo> queryPrescriptionsByNo(@RequestBody @Valid OutPrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.queryPrescriptionsByNo(parameter);
    }

    /**
     * The prescription number is a required query parameter, so a request without it is rejected
     * by Spring before this method runs; no tenant is applied here.
     */
    @GetMapping("/v1/queryPrescriptionsByJSKFNo")
    @ApiOperation(value = "查询处方详情", httpMethod = "GET", notes = "查询处方详情")
    public ResponseData queryPrescriptionsByJSKFNo(@RequestParam(value = "prescriptionNo", required = true) String prescriptionNo){

        return outPrescriptionService.queryPrescriptionsByJSKFNo(prescriptionNo);
    }

    /**
     * Deletes by prescription number; the operator-log annotation records the call, and the tenant
     * from the session scopes the deletion passed to the service.
     */
    @UserOptLogger(operation = "删除处方")
    @PostMapping("/v1/deletePrescriptionsByNo")
    @Operation(description = "根据处方号删除处方")
    @ApiOperation(value = "处方-根据处方号删除处方", httpMethod = "POST", notes = "处方-根据处方号删除处方")
    public ResponseData<String> deletePrescriptionsByNo(@RequestBody @Valid OutPrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.deletePrescriptionsByNo(parameter);
    }

    /**
     * Deletes by main id instead of by prescription number; otherwise it follows the same
     * validation and identity path as the delete above.
     */
    @UserOptLogger(operation = "mainId删除处方")
    @PostMapping("/v1/deletePrescriptionsByMainId")
    @Operation(description = "根据mainId删除处方")
    @ApiOperation(value = "处方-根据mainId删除处方", httpMethod = "POST", notes = "处方-根据mainId删除处方")
    public ResponseData<String> deletePrescriptionsByMainId(@RequestBody @Valid OutPrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.deletePrescriptionsByMainId(parameter);
    }

    /**
     * Returns a page of historical prescriptions; paging and filters come from the DTO, and tenant
     * and operator come from the session.
     */
    @PostMapping("/v1/queryHistoricalPrescriptionList")
    @Operation(description = "查询历史处方列表")
    @ApiOperation(value = "处方-查询历史处方列表", httpMethod = "POST", notes = "处方-查询历史处方列表")
    public ResponseData<PageResult<PrescriptionHistoryVo>> queryHistoricalPrescriptionList(@RequestBody @Valid QueryHistoricalPrescriptionListDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.queryHistoricalPrescriptionList(parameter);
    }
    /**
     * Queries western-medicine prescriptions for the caller's tenant and returns them as a list
     * without paging.
     */
    @PostMapping("/v1/queryWesternMedicine")
    @Operation(description = "查询西药处方")
    @ApiOperation(value = "处方-查询西药处方", httpMethod = "POST", notes = "处方-查询西药处方")
    public ResponseData<List<WesternMedicinePrescriptionVo>> queryWesternMedicine(@RequestBody @Valid QueryWesternMedicinePrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.queryWesternMedicine(parameter);
    }
    /**
     * Lists skin tests through the skin-records service; this is one of the two handlers that does
     * not use the prescription service.
     */
    @PostMapping("/v1/querySkinTestList")
    @Operation(description = "查询皮试列表")
    @ApiOperation(value = "查询皮试列表", httpMethod = "POST", notes = "查询皮试列表")
    public ResponseData<PageResult<QuerySkinTestListVo>> querySkinTestList(@RequestBody @Valid QuerySkinTestDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outSkinRecordsMapperService.querySkinTestList(parameter);
    }

    /**
     * Records the execution of a skin test, with tenant and operator from the session so the
     * service attributes it to the caller.
     */
    @PostMapping("/v1/performSkinTest")
    @Operation(description = "执行皮试")
    @ApiOperation(value = "执行皮试", httpMethod = "POST", notes = "执行皮试")
    public ResponseData<String> performSkinTest(@RequestBody @Valid PerformSkinTestDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outSkinRecordsMapperService.performSkinTest(parameter);
    }

    /**
     * Fetches the data needed to print a prescription by its number, scoped to the caller's
     * tenant.
     */
    @PostMapping("/v1/queryPrescriptionPrintingData")
    @Operation(description = "根据处方号查询处方打印数据")
    @ApiOperation(value = "根据处方号查询处方打印数据", httpMethod = "POST", notes = "根据处方号查询处方打印数据")
    public ResponseData<QueryPrescriptionPrintingDataVo> queryPrescriptionPrintingData(@RequestBody @Valid OutPrescriptionDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.queryPrescriptionPrintingData(parameter);
    }


    /**
     * Looks up a single prescription by number. It reuses the paged select with no size limit and
     * returns only the first record. If nothing matches, it returns the empty page object instead,
     * so the response shape differs between hit and miss.
     */
    @PostMapping("/v1/select/byno")
    @Operation(description = "查询处方列表")
    @ApiOperation(value = "查询处方列表", httpMethod = "POST", notes = "查询处方列表")
    public ResponseData selectByNo(@RequestBody OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        // In MyBatis-Plus a negative page size turns off paging, so every matching row is fetched
        // before the first one is picked.
        Page page = new Page<>(1, -1);
        IPage<OutPrescription> list = outPrescriptionService.queryPrescriptionSelect(page, parameter);
        if (!CollectionUtils.isEmpty(list.getRecords())) {
            return ResponseData.success(list.getRecords().get(0));
        }
        return ResponseData.success(list);
    }


    /**
     * Paged prescription list whose current page and size come from the request body, scoped to
     * the caller's tenant and operator id.
     */
    @PostMapping("/v1/select")
    @Operation(description = "查询处方列表")
    @ApiOperation(value = "查询处方列表", httpMethod = "POST", notes = "查询处方列表")
    public ResponseData queryPrescriptionSelect(@RequestBody OutPrescriptionDto parameter){
        Page<OutPrescription> page = new Page<>(parameter.getCurrent(),parameter.getSize());
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
         IPage<OutPrescription> list = outPrescriptionService.queryPrescriptionSelect(page,parameter);
        return ResponseData.success(list);
    }

    /**
     * Lists the prescriptions issued by a doctor. Normally the list is limited to the caller's own
     * operator id.
     */
    @PostMapping("/v1/queryByDoctor")
    @Operation(description = "查询医生开具处方列表")
    @ApiOperation(value = "查询医生开具处方列表", httpMethod = "POST", notes = "查询医生开具处方列表")
    public ResponseData<MyPrescriptionVo> queryPrescriptionByDoctor(@RequestBody OutPrescriptionDto parameter){
        Page<OutPrescription> page = new Page<>(parameter.getCurrent(),parameter.getSize());
        parameter.setTenantId(commonRequest.getTenant());
        // When the session user id equals 1, the operator id is not overwritten and keeps whatever
        // the client sent. When it is any other id, the caller's own id is forced into the filter.
        if (commonRequest.getUserId()!=1){
            parameter.setOperatorId(commonRequest.getUserId());
        }
         IPage<MyPrescriptionVo> list = outPrescriptionService.queryPrescriptionByDoctor(page,parameter);
        return ResponseData.success(list);
    }

    /**
     * Paged list of a patient's drugs for a visit; current page and size come from the body, and
     * tenant and operator come from the session.
     */
    @PostMapping("/v1/queryPatientDrugByOutpatient")
    @Operation(description = "根据门诊查询患者药品列表")
    @ApiOperation(value = "根据门诊查询患者药品列表", httpMethod = "POST", notes = "查询医生开具处方列表")
    public ResponseData<PatientDrugByOutpatientVo> queryPatientDrugByOutpatient(@RequestBody OutPrescriptionDto parameter){
        Page<PatientDrugByOutpatientVo> page = new Page<>(parameter.getCurrent(),parameter.getSize());
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        IPage<PatientDrugByOutpatientVo> list = outPrescriptionService.queryPatientDrugByOutpatient(page,parameter);
        return ResponseData.success(list);
    }

    /**
     * GET endpoint whose Page and DTO are both bound from query parameters, since neither is
     * annotated as a request body.
     */
    @GetMapping("/v1/tisane/select")
    @Operation(description = "查询外部处方列表")
    @ApiOperation(value = "查询外部处方列表", httpMethod = "GET", notes = "查询外部处方列表")
    public ResponseData<OutPrescription> queryPrescriptionTisaneSelect(Page page, OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
         IPage<OutTisanePrescription> list = outPrescriptionService.queryPrescriptionTisaneSelect(page,parameter);
        return ResponseData.success(list);
    }

    /**
     * Lists face sheets to print, bound from query parameters like the tisane list above. This one
     * also sets the operator name from the session.
     */
    @GetMapping("/v1/tisane/queryFaceSheetSelect")
    @Operation(description = "查询打印面单列表")
    @ApiOperation(value = "查询打印面单列表", httpMethod = "GET", notes = "查询打印面单列表")
    public ResponseData<OutPrescription> queryFaceSheetSelect(Page page, OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        IPage<OutTisanePrescription> list = outPrescriptionService.queryFaceSheetSelect(page,parameter);
        return ResponseData.success(list);
    }

    /**
     * Records that a prescription was printed. The client IP is taken from the servlet request and
     * stored on the DTO along with tenant and operator.
     */
    @PostMapping("/v1/tisane/updatePrintTime")
    @Operation(description = "更新打印时间")
    @ApiOperation(value = "更新打印时间", httpMethod = "POST", notes = "更新打印时间")
    public ResponseData updatePrintTime(HttpServletRequest request, @RequestBody OutPrescriptionDto parameter){
        String ipAddr = IpUtils.getIpAddr(request);
        parameter.setIp(ipAddr);
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        Integer count = outPrescriptionService.updatePrintTime(parameter);
        // A positive update count means at least one prescription row was updated. Zero is
        // reported as a wrong prescription number.
        if(count>0){
            return ResponseData.success();
        }
        return ResponseData.error("处方编号错误");
    }

    /**
     * Returns one external prescription's detail, with filters bound from query parameters and
     * tenant and operator from the session.
     */
    @GetMapping("/v1/tisane/select/detail")
    @Operation(description = "查询外部处方列表详情")
    @ApiOperation(value = "查询外部处方列表详情", httpMethod = "GET", notes = "查询外部处方列表详情")
    public ResponseData<OutPrescription> queryPrescriptionTisaneSelectDetail(OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        OutTisanePrescription entry  = outPrescriptionService.queryPrescriptionTisaneSelectDetail(parameter);
        return ResponseData.success(entry);
    }

    /**
     * Returns the print detail of one external prescription, bound from query parameters like the
     * detail endpoint above.
     */
    @GetMapping("/v1/tisane/select/printDetail")
    @Operation(description = "查询面单打印详情")
    @ApiOperation(value = "查询面单打印详情", httpMethod = "GET", notes = "查询面单打印详情")
    public ResponseData<OutPrescription> queryPrescriptionTisaneSelectPrintDetail(OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        OutTisanePrescription entry  = outPrescriptionService.queryPrescriptionTisaneSelectPrintDetail(parameter);
        return ResponseData.success(entry);
    }

    /**
     * Batch version of the print detail that takes its filters in a JSON body and returns a list
     * instead of a single entry.
     */
    @PostMapping("/v1/tisane/select/printDetailAll")
    @Operation(description = "查询面单打印详情")
    @ApiOperation(value = "查询面单打印详情", httpMethod = "POST", notes = "查询面单打印详情")
    public ResponseData<OutPrescription> queryPrescriptionTisaneSelectPrintDetailAll(@RequestBody OutPrescriptionDto parameter){
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        List<OutTisanePrescription> list  = outPrescriptionService.queryPrescriptionTisaneSelectPrintDetailAll(parameter);
        return ResponseData.success(list);
    }

    /**
     * Applies a review update to an external prescription. Only the tenant is set from the
     * session, and success is returned once the service call returns without throwing.
     */
    @PostMapping("/v1/tisane/review")
    @Operation(description = "更新外部处方列表")
    @ApiOperation(value = "更新外部处方列表", httpMethod = "POST", notes = "更新外部处方列表")
    public ResponseData<OutPrescription> queryPrescriptionTisaneReview(@RequestBody @Valid OutTisaneUpdatePrescription parameter){
        parameter.setTenantId(commonRequest.getTenant());
         outPrescriptionService.queryPrescriptionTisaneReview(parameter);
        return ResponseData.success();
    }

    /***
     * 根据处方号推送数据
     * @param entity
     * @return
     */
    @RequestMapping("/v1/tisane/push")
    public ResponseData pushPrescription(@RequestBody SysEasyEntity entity) {
        // Pushes the prescription identified by the entity's id for the caller's tenant. The
        // mapping has no method restriction, so any HTTP method reaches it, and the service's
        // string result is returned as the payload.
        String result = outPrescriptionService.pushPrescription(entity.getId(),commonRequest.getTenant());
        return ResponseData.success(result);
    }

    /**
     * Lists prescriptions awaiting payment for the smart-care channel, following the standard
     * validation and identity steps.
     */
    @PostMapping("/v1/wisdomQueryHistoricalPrescriptionList")
    @Operation(description = "智慧就医查询代缴处方列表")
    @ApiOperation(value = "处方-智慧就医查询代缴处方列表", httpMethod = "POST", notes = "处方-智慧就医查询代缴处方列表")
    public ResponseData<List<WisPrescriptionHistoryVo>> wisdomQueryHistoricalPrescriptionList(@RequestBody @Valid WisQueryHistoricalPrescriptionListDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        parameter.setTenantId(commonRequest.getTenant());
        parameter.setOperatorId(commonRequest.getUserId());
        parameter.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.wisdomQueryHistoricalPrescriptionList(parameter);
    }

    /**
     * Checks a patient's past drug records. The DTO is not validated, but tenant, operator id and
     * operator name are still taken from the session.
     */
    @PostMapping("/checkObtainDrug")
    @ApiOperation(value = "根据患者id校验开药记录", httpMethod = "POST", notes = "根据患者id校验开药记录")
    public ResponseData checkObtainDrug(@RequestBody CheckObtainDrugDto param) {
        param.setTenantId(commonRequest.getTenant());
        param.setOperatorId(commonRequest.getUserId());
        param.setOperatorName(commonRequest.getUserName());
        return outPrescriptionService.checkObtainDrug(param);
    }


    /**
     * Lists a patient's prescriptions after validation; the DTO goes to the service without tenant
     * or operator fields from the session.
     */
    @PostMapping("/queryPrescriptionsList")
    @Operation(description = "根据患者id查询处方列表")
    @ApiOperation(value = "处方-根据患者id查询处方列表", httpMethod = "POST", notes = "处方-根据患者id查询处方列表")
    public ResponseData<List<QueryPrescriptionsListVo>> queryPrescriptionsList(@RequestBody @Valid PatientInfoDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<QueryPrescriptionsListVo> list = outPrescriptionService.queryPrescriptionsList(parameter);
        return ResponseData.success(list);
    }

    /**
     * Same request shape and checks as queryPrescriptionsList, but delegates to the service's
     * second list query.
     */
    @PostMapping("/queryPrescriptionsList2")
    @Operation(description = "根据患者id查询处方列表")
    @ApiOperation(value = "处方-根据患者id查询处方列表", httpMethod = "POST", notes = "处方-根据患者id查询处方列表")
    public ResponseData<List<QueryPrescriptionsListVo>> queryPrescriptionsList2(@RequestBody @Valid PatientInfoDto parameter, BindingResult bindingResult){

        if(bindingResult.hasErrors()){
            return ResponseData.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<QueryPrescriptionsListVo> list = outPrescriptionService.queryPrescriptionsList2(parameter);
        return ResponseData.success(list);
    }

    /**
     * Takes no parameters and sets no tenant, so whatever scoping the online review list has comes
     * from the service alone.
     */
    @GetMapping("/queryPrescriptionCheckList")
    @Operation(description = "查询线上处方审核列表")
    @ApiOperation(value = "查询线上处方审核列表", httpMethod = "GET", notes = "查询线上处方审核列表")
    public ResponseData<List<WesternMedicinePrescriptionsVo>> queryPrescriptionCheckList(){

        List<WesternMedicinePrescriptionsVo> list = outPrescriptionService.queryPrescriptionCheckList();
        return ResponseData.success(list);
    }

    @PostMapping("/onlinePrescriptionCheck")
    @Operation(description = "线上处方审核")
    @ApiOperation(value = "线上处方审核", httpMethod = "POST", notes = "线上处方审核")
    public ResponseData onlinePrescriptionCheck(@RequestBody OnlinePrescriptionCheckDto dto){

        // The review DTO is forwarded without validation or session identity, and the service's
        // response is returned as-is.
        return outPrescriptionService.onlinePrescriptionCheck(dto);
    }

    @GetMapping("/queryPrescriptionsInfo")
    @Operation(description = "查询处方详情")
    @ApiOperation(value = "查询处方详情", httpMethod = "POST", notes = "查询患者处方详情")
    public ResponseData<PrescriptionInfoVo> queryPrescriptionInfo(String prescriptionNo){
        // The prescription number is bound from an optional query parameter, so it is null when
        // absent and passed to the service that way.
        return outPrescriptionService.queryPrescriptionInfo(prescriptionNo);
    }

    /***
     * 药师审核完成更新处方
     * @return
     */
    @ApiOperation("药师审核完成更新处方")
    @PostMapping("/updatePrescription")
    public ResponseData updatePrescription(@RequestBody NetPrescriptionDto dto) {
       // Applies the pharmacist's review result to a prescription and wraps the service's return
       // value as a success response; no session identity is added.
       return ResponseData.success(outPrescriptionService.updatePrescription(dto));
    }


    @ApiOperation("医生端-查询处方列表")
    @PostMapping("/queryPrescriptionsByDoctorId")
    public ResponseData<List<QueryPrescriptionsListVo>> queryPrescriptionsByDoctorId(@RequestBody PrescriptionsDTO dto) {
        // Lists prescriptions for the doctor side using only what the client sends in the DTO;
        // tenant and doctor are not taken from the session here.
        List<QueryPrescriptionsListVo> list = outPrescriptionService.queryPrescriptionsByDoctorId(dto);
        return ResponseData.success(list);
    }

}
