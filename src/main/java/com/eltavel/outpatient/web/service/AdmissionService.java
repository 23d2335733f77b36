/*
 * Declares the operations on outpatient admission records. Export methods take an
 * HttpServletResponse and return void, so their output goes into that response and nothing comes
 * back to the caller. Query methods return results in three shapes: plain lists, a MyBatis-Plus
 * Page, or a ResponseData wrapping a PageResult, and callers must unwrap each one differently.
 * Several lookups come in pairs, where one returns a bare AdmissionEntity and the other returns a
 * ResponseData detail view, so the caller picks the form it needs.
 */
package com.eltavel.outpatient.web.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.eltavel.outpatient.api.dto.admission.DirectReceptionDto;
import com.eltavel.outpatient.api.dto.admission.ExportVisitCountDto;
import com.eltavel.outpatient.api.dto.admission.OutVisitAllRecordDto;
import com.eltavel.outpatient.api.dto.admission.OutVisitRecordDto;
import com.eltavel.outpatient.api.dto.admission.OutpatientWorkloadDto;
import com.eltavel.outpatient.api.dto.admission.QueryAdmissionDto;
import com.eltavel.outpatient.api.dto.admission.QueryAdmissionPatientDto;
import com.eltavel.outpatient.api.dto.admission.QueryReadyVisitDto;
import com.eltavel.outpatient.api.dto.admission.QueryRevenueDto;
import com.eltavel.outpatient.api.dto.admission.QuickTreatementDto;
import com.eltavel.outpatient.api.dto.medicalRecord.OutpatientInfomationDto;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.admission.AdmissionDetailVo;
import com.eltavel.outpatient.api.vo.admission.AdmissionPatientVo;
import com.eltavel.outpatient.api.vo.admission.OutVisitAllRecordVo;
import com.eltavel.outpatient.api.vo.admission.OutVisitRecordVo;
import com.eltavel.outpatient.api.vo.admission.OutpatientWorkloadVo;
import com.eltavel.outpatient.api.vo.admission.QueryReadyVisitVo;
import com.eltavel.outpatient.api.vo.admission.QueryRevenueVo;
import com.eltavel.outpatient.api.vo.admission.RegFormDataVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface AdmissionService {

    /**
     * 导出数量
     * @param response
     * @param exportVisitCountDto
     */
    void exportVisitCountByDiagCodes(HttpServletResponse response, ExportVisitCountDto exportVisitCountDto);

    /**
     * Takes the same OutVisitAllRecordDto as exportPatientHistoryDiag and selectAllList, so one
     * filter object can drive the paged list and both exports.
     */
    void exportAdmissionList(HttpServletResponse response, OutVisitAllRecordDto outVisitAllRecordDto);

    void exportPatientHistoryDiag(HttpServletResponse response, OutVisitAllRecordDto outVisitAllRecordDto);

    /**
     * Shares QueryRevenueDto with selectRevenueList, so the same filter fits both the export and
     * the list.
     */
    void exportRevenue(HttpServletResponse response, QueryRevenueDto queryRevenueDto);

    /**
     * Returns a BigDecimal, so the total keeps exact decimal amounts; the only input is a hospital
     * id.
     */
    BigDecimal getYearTotalRevenue(Integer hosId);

    List<QueryRevenueVo> selectRevenueList(QueryRevenueDto queryRevenueDto);

    List<QueryReadyVisitVo> selectReadyVisitList(QueryReadyVisitDto queryReadyVisitDto);

    /**
     * Uses the same OutpatientWorkloadDto as selectOutpatientWorkload.
     */
    void exportOutpatientWorkload(HttpServletResponse response, OutpatientWorkloadDto outpatientWorkloadDto);

    List<OutpatientWorkloadVo> selectOutpatientWorkload(OutpatientWorkloadDto outpatientWorkloadDto);

    Page<OutVisitAllRecordVo> selectAllList(OutVisitAllRecordDto outVisitAllRecordDto);

    /**
     * This method, exportNewPatientInfo and selectOutVisitRecordList all take an
     * OutVisitRecordDto.
     */
    void exportOutVisitCount(HttpServletResponse response, OutVisitRecordDto outVisitRecordDto);

    void exportNewPatientInfo(HttpServletResponse response, OutVisitRecordDto outVisitRecordDto);

    Page<OutVisitRecordVo> selectOutVisitRecordList(OutVisitRecordDto dto);

    /**
     * The id is a primitive int, so a null Integer passed here throws NullPointerException on
     * unboxing before the call runs.
     */
    ResponseData deleteById(int id);

    ResponseData updateById(AdmissionEntity admissionEntity);

    /**
     * Same primitive int id as deleteById, with the same unboxing rule.
     */
    ResponseData<AdmissionDetailVo> queryById(int id);

    ResponseData<PageResult<AdmissionPatientVo>> queryAdmission(QueryAdmissionDto admissionDto);

    /**
     * Returns the entity directly, with no ResponseData wrapper.
     */
    AdmissionEntity queryAdmissionByOutpatient(AdmissionEntity admissionEntity);

    ResponseData registration(QuickTreatementDto quickTreatementDto);

    void test(String admissionId);

    /**
     * Takes the same QuickTreatementDto as registration and quickTreatement, but returns the bare
     * PatientEntity.
     */
    PatientEntity createPatient(QuickTreatementDto quickTreatementDto);

    ResponseData<AdmissionPatientVo> quickTreatement(QuickTreatementDto quickTreatementDto);

    ResponseData queryTodayAdmissionPatient(QueryAdmissionPatientDto queryAdmissionPatientDto);

    ResponseData<PageResult<AdmissionPatientVo>> queryHistoryAdmissionPatient(QueryAdmissionDto queryAdmissionDto);

    ResponseData<String> directReception(DirectReceptionDto directReceptionDto);

    ResponseData<String> archiving(OutpatientInfomationDto outpatientInfomationDto);

    /**
     * java.util.Date holds a time as well as a day.
     */
    ResponseData<String> archivingByDate(Date date);

    ResponseData<RegFormDataVo> regFormData(String outpatientNo, Integer orgId);

    ResponseData<AdmissionDetailVo> queryByOutpatientNo(String outpatientNo, Integer orgId);

    /**
     * Takes the same string-and-orgId pair as queryByOutpatientNo but returns a bare
     * AdmissionEntity instead of a wrapped detail view.
     */
    AdmissionEntity queryAdmissionByOutpatientNo(String jskfNo, Integer orgId);

    /**
     * Unlike the lookups above, this one takes no org id.
     */
    AdmissionEntity queryAdmissionByPrescriptionNo(String prescriptionNo);

    ResponseData queryRegFee(String orderNo, Integer orgId);

    //退挂号接口
    Integer cancelRegist(AdmissionEntity admission);

    /**
     * Same signature as cancelRegist: an AdmissionEntity in and an Integer out.
     */
    Integer cancelRegistration(AdmissionEntity admission);

    /**
     * Takes an untyped fastjson JSONObject, so the signature fixes none of the keys that are read.
     */
    ResponseData updateOutAdmission(JSONObject object);
}
