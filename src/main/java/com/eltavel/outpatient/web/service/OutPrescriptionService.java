/*
 * Declares the prescription workflow: checking a drug's level and whether it can be obtained, and
 * saving or checking prescriptions with a rational-drug-use result. It also covers querying,
 * voiding, deleting and archiving prescriptions, dispensing and withdrawing medication, returning
 * drug stock, and tisane and face-sheet views with print times. Paged queries return a
 * MyBatis-Plus IPage built from a Page the caller supplies, while the other queries return lists
 * or ResponseData wrappers. Some methods take an AdmissionEntity, a drug list or an order list
 * next to the prescription data, so callers must load those before the call.
 */
package com.eltavel.outpatient.web.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.eltavel.outpatient.api.dto.medicalRecord.OutpatientInfomationDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryWesternMedicinePrescriptionDto;
import com.eltavel.outpatient.api.dto.medicalRecord.WisQueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.netHospital.NetPrescriptionDto;
import com.eltavel.outpatient.api.dto.netHospital.PatientInfoDto;
import com.eltavel.outpatient.api.dto.netHospital.PrescriptionsDTO;
import com.eltavel.outpatient.api.dto.netHospital.QueryDTO;
import com.eltavel.outpatient.api.dto.prescription.CheckDrugOpenLevelDto;
import com.eltavel.outpatient.api.dto.prescription.CheckObtainDrugDto;
import com.eltavel.outpatient.api.dto.prescription.OnlinePrescriptionCheckDto;
import com.eltavel.outpatient.api.dto.prescription.OutPrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.QueryOutMedicationListDto;
import com.eltavel.outpatient.api.dto.prescription.SavePrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.VoidPrescriptionDto;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import com.eltavel.outpatient.api.model.prescription.OutTisanePrescription;
import com.eltavel.outpatient.api.model.prescription.OutTisaneUpdatePrescription;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.netHospital.DrugDetailsVo;
import com.eltavel.outpatient.api.vo.netHospital.DrugPatientVo;
import com.eltavel.outpatient.api.vo.netHospital.DrugStatisticsVo;
import com.eltavel.outpatient.api.vo.netHospital.KeyValueQueryVo;
import com.eltavel.outpatient.api.vo.prescription.MyPrescriptionVo;
import com.eltavel.outpatient.api.vo.prescription.PatientDrugByOutpatientVo;
import com.eltavel.outpatient.api.vo.prescription.PrescriptionHistoryVo;
import com.eltavel.outpatient.api.vo.prescription.PrescriptionInfoVo;
import com.eltavel.outpatient.api.vo.prescription.QueryMedicationVo;
import com.eltavel.outpatient.api.vo.prescription.QueryOutMedicationListVo;
import com.eltavel.outpatient.api.vo.prescription.QueryOutpatientDispensedVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionPrintingDataVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionsListVo;
import com.eltavel.outpatient.api.vo.prescription.QueryPrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.QueryWesternMedicinePrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.WesternMedicinePrescriptionVo;
import com.eltavel.outpatient.api.vo.prescription.WesternMedicinePrescriptionsVo;
import com.eltavel.outpatient.api.vo.prescription.WisPrescriptionHistoryVo;
import com.eltavel.outpatient.api.vo.thirdUseDrugVerify.RationDrugUseVo;

import java.util.List;

public interface OutPrescriptionService {


    /**
     * 检查开药等级
     * @param checkDrugOpenLevelDto
     * @return
     */
    String checkOpenDrugOpenLevel(CheckDrugOpenLevelDto checkDrugOpenLevelDto);

    /**
     * Takes no arguments, so the prescriptions it acts on are chosen inside it;
     * voidPrescriptionByDate takes its selection from a dto instead.
     */
    void timingVoidPrescription();

    void voidPrescriptionByDate(VoidPrescriptionDto voidPrescriptionDto);

    /**
     * 查询西药处方
     * @param outpatientInfomationDto
     * @return
     */
    ResponseData<QueryWesternMedicinePrescriptionsVo> queryPrescriptions(OutpatientInfomationDto outpatientInfomationDto);

    /**
     * Takes the same SavePrescriptionDto as checkPrescription and returns the same RationDrugUseVo
     * result type.
     */
    ResponseData<RationDrugUseVo> savePrescription(SavePrescriptionDto savePrescriptionDto);

    ResponseData updateExamineStatus(OutPrescription outPrescription);

    ResponseData<QueryPrescriptionsVo> queryPrescriptionsByNo(OutPrescriptionDto outPrescriptionDto);

    /**
     * Takes only the prescription number, with no org id.
     */
    ResponseData<PrescriptionInfoVo> queryPrescriptionsByJSKFNo(String prescriptionNo);

    /**
     * deletePrescriptionsByMainId takes the same OutPrescriptionDto and returns the same
     * ResponseData<String>.
     */
    ResponseData<String> deletePrescriptionsByNo(OutPrescriptionDto outPrescriptionDto);
    /**
     * The caller passes the already loaded prescription, its drug lines and the admission, not
     * ids.
     */
    ResponseData deleteRationDrugUse(OutPrescription outPrescription,List<OutPrescriptionDrug> prescriptionDrugs,AdmissionEntity admissionEntity);
    /**
     * The paged form; wisdomQueryHistoricalPrescriptionList returns a plain list from its own dto.
     */
    ResponseData<PageResult<PrescriptionHistoryVo>> queryHistoricalPrescriptionList(QueryHistoricalPrescriptionListDto queryHistoricalPrescriptionListDto);

    ResponseData<List<WisPrescriptionHistoryVo>> wisdomQueryHistoricalPrescriptionList(WisQueryHistoricalPrescriptionListDto dto);

    /**
     * Takes the same OutpatientInfomationDto as AdmissionService.archiving but returns an Integer
     * instead of a ResponseData.
     */
    Integer prescriptionArchiving(OutpatientInfomationDto outpatientInfomationDto);

    /**
     * 收费发药管理列表查询
     * @param queryOutMedicationListDto
     * @return
     */
    ResponseData<PageResult<QueryOutMedicationListVo>> queryOutMedicationList(QueryOutMedicationListDto queryOutMedicationListDto);

    ResponseData<QueryOutpatientDispensedVo> queryOutpatientDispensed(QueryOutMedicationListDto queryOutMedicationListDto);

    ResponseData<List<QueryMedicationVo>> queryMedicationDetails(OutpatientInfomationDto outpatientInfomationDto);

    /**
     * withdrawalOfMedication takes the same OutPrescriptionDto and returns the same
     * ResponseData<String>.
     */
    ResponseData<String> dispenseMedicine(OutPrescriptionDto outPrescriptionDto);

    ResponseData<String> withdrawalOfMedication(OutPrescriptionDto outPrescriptionDto);

    ResponseData<List<WesternMedicinePrescriptionVo>> queryWesternMedicine(QueryWesternMedicinePrescriptionDto queryWesternMedicinePrescriptionDto);

    ResponseData<QueryPrescriptionPrintingDataVo> queryPrescriptionPrintingData(OutPrescriptionDto outPrescriptionDto);

    /**
     * Needs the admission as well as the save dto, so the caller must have loaded it first.
     */
    ResponseData<String> buildPrescriptionParameter(SavePrescriptionDto savePrescriptionDto,AdmissionEntity admissionEntity);

    /**
     * Puts drug stock back for a patient's orders.
     */
    ResponseData<String> returnOfDrugInventoryQuantity(Integer patientId,List<OutOrder> orderList,String hospitalId,Integer unitCode);

    /**
     * Takes a raw Page, so the compiler does not check its element type against the IPage that is
     * returned.
     */
    IPage<OutPrescription> queryPrescriptionSelect(Page page, OutPrescriptionDto outPrescriptionDto);

    IPage<MyPrescriptionVo> queryPrescriptionByDoctor(Page page, OutPrescriptionDto outPrescriptionDto);

    IPage<PatientDrugByOutpatientVo> queryPatientDrugByOutpatient(Page page, OutPrescriptionDto outPrescriptionDto);

    /**
     * The page is typed for OutPrescription while the result holds OutTisanePrescription, so the
     * page passed in and the one returned have different element types.
     */
    IPage<OutTisanePrescription> queryPrescriptionTisaneSelect(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto);


    IPage<OutTisanePrescription> queryFaceSheetSelectByItem(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto);

    IPage<OutTisanePrescription> queryFaceSheetSelect(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto);

    Integer updatePrintTime(OutPrescriptionDto outPrescriptionDto);

    /**
     * Returns void and takes an update object, so nothing comes back to the caller.
     */
    void queryPrescriptionTisaneReview(OutTisaneUpdatePrescription outTisaneUpdatePrescription);

    OutTisanePrescription queryPrescriptionTisaneSelectDetail(OutPrescriptionDto outPrescriptionDto);

    /**
     * The single form; queryPrescriptionTisaneSelectPrintDetailAll returns a list for the same dto
     * type.
     */
    OutTisanePrescription queryPrescriptionTisaneSelectPrintDetail(OutPrescriptionDto prescription);

    List<OutTisanePrescription> queryPrescriptionTisaneSelectPrintDetailAll(OutPrescriptionDto outPrescriptionDto);

    /**
     * Shares its input and result types with savePrescription.
     */
    ResponseData<RationDrugUseVo> checkPrescription(SavePrescriptionDto savePrescriptionDto);

    /**
     * Both the prescription and the result are plain Strings, so the type does not fix their
     * format.
     */
    String pushPrescription(String prescription, Integer orgId);

    ResponseData<String> deletePrescriptionsByMainId(OutPrescriptionDto outPrescriptionDto);

    ResponseData<QueryPrescriptionsVo> queryPrescriptionsByPatientId(PatientInfoDto patientInfoDto);

    ResponseData checkObtainDrug(CheckObtainDrugDto checkObtainDrugDto);

    /**
     * The dates are Strings, so their format is not enforced by the signature.
     */
    DrugStatisticsVo queryDrugSell(String startDate,String endDate);

    List<KeyValueQueryVo> purchaseMedicine(QueryDTO queryDTO);

    /**
     * Unlike the other paged queries here, the page is typed with the same element as the result.
     */
    IPage<DrugDetailsVo> pageList(Page<DrugDetailsVo> page, QueryDTO queryDTO);

    List<DrugPatientVo> selectPatientList(String mainId);

    List<QueryPrescriptionsListVo> queryPrescriptionsList(PatientInfoDto patientInfoDto);
    /**
     * Same signature as queryPrescriptionsList.
     */
    List<QueryPrescriptionsListVo> queryPrescriptionsList2(PatientInfoDto patientInfoDto);

    /**
     * Takes no arguments.
     */
    List<WesternMedicinePrescriptionsVo>queryPrescriptionCheckList();

    ResponseData onlinePrescriptionCheck(OnlinePrescriptionCheckDto onlinePrescriptionCheckDto);

    ResponseData queryPrescriptionInfo(String jskfNo);

    /**
     * Returns a primitive int.
     */
    int updatePrescription(NetPrescriptionDto netPrescriptionDto);

    /**
     * Returns the same list type as queryPrescriptionsList but filters with a PrescriptionsDTO.
     */
    List<QueryPrescriptionsListVo> queryPrescriptionsByDoctorId(PrescriptionsDTO txhospitalPrescription);

}
