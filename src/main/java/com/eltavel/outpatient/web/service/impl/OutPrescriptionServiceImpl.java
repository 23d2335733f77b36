/*
 * Implements the prescription service over the prescription, drug, skin test, admission, patient
 * and order tables, and calls two outside HTTP services: the rational drug use system, after every
 * save or check and on every delete or void, and the decoction center for pushes. A prescription
 * row is keyed by its prescription number and grouped with sibling rows by mainId. Its drug rows
 * share that number, and the order found through findOrder decides whether it is paid. Paid
 * prescriptions cannot be edited, deleted or voided. Tenant and user identity come either from the
 * DTOs or from request headers through CommonRequest.
 */
package com.eltavel.outpatient.web.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.eltavel.outpatient.api.dto.medicalRecord.OutpatientInfomationDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QueryWesternMedicinePrescriptionDto;
import com.eltavel.outpatient.api.dto.medicalRecord.WisQueryHistoricalPrescriptionListDto;
import com.eltavel.outpatient.api.dto.netHospital.NetPrescriptionDto;
import com.eltavel.outpatient.api.dto.netHospital.PatientInfoDto;
import com.eltavel.outpatient.api.dto.netHospital.PrescriptionsDTO;
import com.eltavel.outpatient.api.dto.netHospital.QueryDTO;
import com.eltavel.outpatient.api.dto.order.SaveOrderDto;
import com.eltavel.outpatient.api.dto.prescription.CheckDrugOpenLevelDto;
import com.eltavel.outpatient.api.dto.prescription.CheckObtainDrugDto;
import com.eltavel.outpatient.api.dto.prescription.OnlinePrescriptionCheckDto;
import com.eltavel.outpatient.api.dto.prescription.OutPrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.QueryOutMedicationListDto;
import com.eltavel.outpatient.api.dto.prescription.SavePrescriptionDrugsDto;
import com.eltavel.outpatient.api.dto.prescription.SavePrescriptionDto;
import com.eltavel.outpatient.api.dto.prescription.VoidPrescriptionDto;
import com.eltavel.outpatient.api.enums.OrderTypeEnum;
import com.eltavel.outpatient.api.enums.OutpatientDataStatusEnum;
import com.eltavel.outpatient.api.enums.PaymentStatusEnum;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.medicalRecord.OutSkinRecords;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import com.eltavel.outpatient.api.model.prescription.OutTisanePrescription;
import com.eltavel.outpatient.api.model.prescription.OutTisaneUpdatePrescription;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.UUIDUtils;
import com.eltavel.outpatient.api.vo.SysParamVo;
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
import com.eltavel.outpatient.data.repository.AdmissionMapper;
import com.eltavel.outpatient.data.repository.OutOrderMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionDrugMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionMapper;
import com.eltavel.outpatient.data.repository.OutSkinRecordsMapper;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.feign.SysServiceFeign;
import com.eltavel.outpatient.web.mvc.exception.RunDisplayException;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutOrderService;
import com.eltavel.outpatient.web.service.OutPrescriptionService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prescriptions: saving and checks, visit queries, history, deleting and voiding, dispensing, decoction and online prescriptions.
 */
@Service
public class OutPrescriptionServiceImpl implements OutPrescriptionService {

    private static final Logger log = LoggerFactory.getLogger(OutPrescriptionServiceImpl.class);

    /**
     * Dispense states stored in dispenseStatus. New prescriptions start at NOT_DISPENSED,
     * dispenseMedicine sets DISPENSED and withdrawalOfMedication sets WITHDRAWN.
     * queryOutpatientDispensed keeps only DISPENSED.
     */
    private static final int NOT_DISPENSED = 0;
    private static final int DISPENSED = 1;
    private static final int WITHDRAWN = 2;
    /**
     * Status of a skin test record written at save time. Only records still in this state are
     * removed when a prescription's drugs are replaced or the prescription is deleted, so tests
     * already performed stay.
     */
    static final int SKIN_TEST_PENDING = 0;
    /**
     * Value meaning yes for the decoction and online flags, in queries and in requireTisane.
     */
    private static final int FLAG_YES = 1;
    /**
     * Push status written after the decoction center accepts a prescription.
     */
    private static final int PUSHED = 1;
    /**
     * Pharmacist check states of online prescriptions. The check list shows rows that are pending
     * or never checked (null), and queryPrescriptionsList2 shows only passed ones.
     */
    private static final int PHARMACIST_CHECK_PENDING = 0;
    private static final int PHARMACIST_CHECK_PASSED = 1;
    /**
     * Prefix of the system parameter that holds a doctor's drug level. The doctor id is appended,
     * so doctor 15 reads the parameter named doctorDrugLevel.15.
     */
    private static final String DOCTOR_LEVEL_PARAM = "doctorDrugLevel.";
    /**
     * Path appended to the decoction center base URL when pushing.
     */
    private static final String DECOCTION_PUSH_PATH = "/decoction/prescription/push";
    /**
     * Order types that count as a prescription's order; findOrder and the unpaid-order history
     * query consider only orders of these types.
     */
    private static final List<String> PRESCRIPTION_ORDER_TYPES = Arrays.asList(
            OrderTypeEnum.PRESCRIPTION_WESTERN_MEDICINE_ORDERS.getValue(),
            OrderTypeEnum.REGISTERED_TRADITIONAL_ORDERS.getValue(),
            OrderTypeEnum.REGISTERED_CHINESE_PATENT_DRUG_ORDERS.getValue());
    /**
     * SQL fragment for apply(). MyBatis-Plus binds {0} and {1} as parameters, and every caller
     * passes the normal order status and the completed payment status, so the fragment keeps
     * prescriptions whose order is live and fully paid.
     */
    private static final String PAID_PRESCRIPTION_NOS =
            "prescription_no IN (SELECT prescription_no FROM out_order WHERE status = {0} AND payment_status = {1})";

    @Autowired
    private OutPrescriptionMapper outPrescriptionMapper;
    @Autowired
    private OutPrescriptionDrugMapper outPrescriptionDrugMapper;
    @Autowired
    private OutSkinRecordsMapper outSkinRecordsMapper;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private OutOrderMapper outOrderMapper;
    @Autowired
    private OutOrderService outOrderService;
    @Autowired
    private SysServiceFeign sysServiceFeign;
    @Autowired
    private CommonRequest commonRequest;
    /**
     * Base URL of the rational drug use system; postRationalDrugUse appends the check or delete
     * path to it.
     */
    @Value("${prescription.rationalDrugUseUrl}")
    private String rationalDrugUseUrl;
    /**
     * Base URL of the decoction center, used by pushPrescription.
     */
    @Value("${prescription.decoctionUrl}")
    private String decoctionUrl;

    @Override
    public String checkOpenDrugOpenLevel(CheckDrugOpenLevelDto checkDrugOpenLevelDto) {
        // Reads the doctor's level from the system service. A missing response, missing data or
        // blank value all end in the not-set message rather than an error.
        ResponseData<SysParamVo> param = sysServiceFeign.sysParamSelectByName(DOCTOR_LEVEL_PARAM + checkDrugOpenLevelDto.getDoctorId(), checkDrugOpenLevelDto.getTenantId());
        String value = param == null || param.getData() == null ? null : param.getData().getValue();
        String drug = checkDrugOpenLevelDto.getDrugName() + "（" + checkDrugOpenLevelDto.getOpenLevel() + "级）";
        if (StrUtil.isBlank(value)) {
            return "该医生未设置开药等级，不能开具" + drug;
        }
        // The value must be an integer after trimming; otherwise Integer.parseInt throws
        // NumberFormatException and the call fails.
        int doctorLevel = Integer.parseInt(value.trim());
        // A drug may be prescribed when its level does not exceed the doctor's. Level 2 passes for
        // a doctor of level 2 or 3, while level 3 fails for a doctor of level 2. Every outcome is
        // returned as a message string, never as an error.
        if (checkDrugOpenLevelDto.getOpenLevel() <= doctorLevel) {
            return "该医生开药等级为" + doctorLevel + "级，可以开具" + drug;
        }
        return "该医生开药等级为" + doctorLevel + "级，不能开具" + drug;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void timingVoidPrescription() {
        // Voids the unpaid normal prescriptions of every tenant created before midnight today in
        // the server's time zone. One from yesterday evening is voided; one from this morning
        // stays.
        int count = voidUnpaid(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .lt(OutPrescription::getCreateTime, toDate(LocalDate.now())));
        log.info("定时作废待付款处方 {} 张", count);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void voidPrescriptionByDate(VoidPrescriptionDto voidPrescriptionDto) {
        LocalDate day;
        try {
            // A null date becomes an empty string, so it also fails parsing and reaches the
            // readable message instead of a NullPointerException.
            day = LocalDate.parse(StrUtil.nullToEmpty(voidPrescriptionDto.getDate()).trim());
        } catch (DateTimeParseException e) {
            throw new RunDisplayException("作废日期格式应为yyyy-MM-dd：" + voidPrescriptionDto.getDate());
        }
        // Covers the whole day: create times at or after its midnight and before the next day's
        // midnight. The tenant condition is added only when a tenant id is given.
        int count = voidUnpaid(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .eq(voidPrescriptionDto.getTenantId() != null, OutPrescription::getTenantId, voidPrescriptionDto.getTenantId())
                .ge(OutPrescription::getCreateTime, toDate(day))
                .lt(OutPrescription::getCreateTime, toDate(day.plusDays(1))));
        log.info("作废{}待付款处方 {} 张", day, count);
    }

    /**
     * Voids each matching prescription whose order is not paid and returns how many were voided.
     * Voiding marks the prescription, its drugs and its order INVALID rather than deleting them,
     * and then tells the rational drug use system to drop the prescription. That remote call
     * throws on failure, so one failed call rolls back the whole batch in the caller's
     * transaction.
     */
    private int voidUnpaid(LambdaQueryWrapper<OutPrescription> query) {
        int count = 0;
        for (OutPrescription prescription : outPrescriptionMapper.selectList(query)) {
            // The order is looked up once and reused for both the paid check and voiding the
            // order.
            OutOrder order = findOrder(prescription.getPrescriptionNo());
            if (isPaid(order)) {
                continue;
            }
            outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                    .set(OutPrescription::getStatus, OutpatientDataStatusEnum.INVALID.getValue())
                    .set(OutPrescription::getUpdateTime, new Date())
                    .eq(OutPrescription::getId, prescription.getId()));
            outPrescriptionDrugMapper.update(null, Wrappers.<OutPrescriptionDrug>lambdaUpdate()
                    .set(OutPrescriptionDrug::getStatus, OutpatientDataStatusEnum.INVALID.getValue())
                    .eq(OutPrescriptionDrug::getPrescriptionNo, prescription.getPrescriptionNo()));
            // A prescription may have no live order; then only the prescription and its drugs are
            // voided.
            if (order != null) {
                outOrderMapper.update(null, Wrappers.<OutOrder>lambdaUpdate()
                        .set(OutOrder::getStatus, OutpatientDataStatusEnum.INVALID.getValue())
                        .eq(OutOrder::getId, order.getId()));
            }
            // The drug codes are read after the drug rows were set INVALID. drugsOf does not
            // filter by status, so the codes are still found.
            deleteRationDrugUse(prescription, drugsOf(prescription), null);
            count++;
        }
        return count;
    }

    @Override
    public ResponseData<QueryWesternMedicinePrescriptionsVo> queryPrescriptions(OutpatientInfomationDto outpatientInfomationDto) {
        AdmissionEntity admission = findAdmission(outpatientInfomationDto.getOutpatientNo(), outpatientInfomationDto.getTenantId());
        if (admission == null) {
            return ResponseData.error("就诊记录不存在：" + outpatientInfomationDto.getOutpatientNo());
        }
        // Only the normal prescriptions of the visit, oldest first. Each one costs a separate drug
        // query and order query in toQueryPrescriptionsVo.
        List<QueryPrescriptionsVo> prescriptions = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                        .eq(OutPrescription::getOutpatientNo, admission.getOutpatientNo())
                        .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                        .orderByAsc(OutPrescription::getCreateTime, OutPrescription::getId))
                .stream().map(this::toQueryPrescriptionsVo).collect(Collectors.toList());
        QueryWesternMedicinePrescriptionsVo vo = new QueryWesternMedicinePrescriptionsVo();
        vo.setOutpatientNo(admission.getOutpatientNo());
        vo.setPatientId(admission.getPatientId());
        vo.setPatientName(admission.getPatientName());
        // Sums the prescription totals, counting null as zero: totals of 12.50, null and 7.50 give
        // 20.00.
        vo.setTotalAmount(prescriptions.stream().map(p -> nullToZero(p.getPrescription().getTotalAmount())).reduce(BigDecimal.ZERO, BigDecimal::add));
        vo.setPrescriptions(prescriptions);
        return ResponseData.success(vo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<RationDrugUseVo> savePrescription(SavePrescriptionDto savePrescriptionDto) {
        AdmissionEntity admission = findAdmission(savePrescriptionDto.getOutpatientNo(), savePrescriptionDto.getTenantId());
        if (admission == null) {
            return ResponseData.error("就诊记录不存在：" + savePrescriptionDto.getOutpatientNo());
        }
        // The order type follows prescriptionType and is used for every order this call creates.
        OrderTypeEnum orderType = OrderTypeEnum.getEnum(savePrescriptionDto.getPrescriptionType());
        List<OutPrescription> prescriptions = new ArrayList<>();
        Map<String, List<SavePrescriptionDrugsDto>> drugsByNo = new LinkedHashMap<>();
        // Edit path: a given prescription number replaces the contents of that one prescription.
        // Otherwise new prescriptions are created.
        if (StrUtil.isNotBlank(savePrescriptionDto.getPrescriptionNo())) {
            OutPrescription existing = findPrescription(savePrescriptionDto.getPrescriptionNo(), savePrescriptionDto.getTenantId());
            // Editing requires a normal prescription that belongs to the same visit; voided ones
            // and ones of another visit are refused.
            if (existing == null || !OutpatientDataStatusEnum.NORMAL.getValue().equals(existing.getStatus())
                    || !admission.getOutpatientNo().equals(existing.getOutpatientNo())) {
                return ResponseData.error("该就诊下没有可修改的处方：" + savePrescriptionDto.getPrescriptionNo());
            }
            // A paid prescription is refused before anything is changed.
            if (isPaid(findOrder(existing.getPrescriptionNo()))) {
                return ResponseData.error("处方已缴费，不能修改：" + existing.getPrescriptionNo());
            }
            // Old drug rows and still-pending skin tests are removed first, because the whole drug
            // list is inserted again below. Skin tests already performed are kept.
            deleteDrugsAndPendingSkinTests(existing.getPrescriptionNo());
            // Keeps the group id of the existing prescription so that fillPrescription writes it
            // back instead of the request's value.
            savePrescriptionDto.setMainId(existing.getMainId());
            if (StrUtil.isNotBlank(savePrescriptionDto.getWarehouse())) {
                existing.setWarehouse(savePrescriptionDto.getWarehouse());
            }
            // When editing, every requested drug stays on this one prescription, whatever pharmacy
            // each drug names.
            prescriptions.add(existing);
            drugsByNo.put(existing.getPrescriptionNo(), savePrescriptionDto.getDrugList());
        } else {
            // A new group id is generated only when the caller sent none, so new prescriptions can
            // join an existing group.
            if (StrUtil.isBlank(savePrescriptionDto.getMainId())) {
                savePrescriptionDto.setMainId(UUIDUtils.getOrderNo());
            }
            // Drugs are split by pharmacy. Drugs without a pharmacy use the request's warehouse,
            // or an empty string when that is also missing. Insertion order is kept: drugs for
            // pharmacies A, B, A give two prescriptions, A with two drugs and B with one.
            Map<String, List<SavePrescriptionDrugsDto>> byPharmacy = savePrescriptionDto.getDrugList().stream()
                    .collect(Collectors.groupingBy(d -> StrUtil.blankToDefault(d.getPharmacyId(), StrUtil.nullToEmpty(savePrescriptionDto.getWarehouse())),
                            LinkedHashMap::new, Collectors.toList()));
            for (Map.Entry<String, List<SavePrescriptionDrugsDto>> entry : byPharmacy.entrySet()) {
                OutPrescription prescription = new OutPrescription();
                // Each new prescription gets its own number, and drugsByNo ties that number to its
                // drugs.
                String prescriptionNo = "CF" + UUIDUtils.getOrderNo();
                prescription.setPrescriptionNo(prescriptionNo);
                prescription.setWarehouse(entry.getKey());
                prescriptions.add(prescription);
                drugsByNo.put(prescriptionNo, entry.getValue());
            }
        }
        // The patient is read once for all orders; a missing patient only leaves the phone and
        // card number empty.
        PatientEntity patient = admission.getPatientId() == null ? null : patientMapper.selectById(admission.getPatientId());
        // One timestamp is shared by every prescription, drug and skin test row written by this
        // save.
        Date now = new Date();
        for (OutPrescription prescription : prescriptions) {
            List<SavePrescriptionDrugsDto> drugs = drugsByNo.get(prescription.getPrescriptionNo());
            fillPrescription(prescription, savePrescriptionDto, admission, drugs, now);
            // New prescriptions have no id yet and are inserted; edited ones are updated in place.
            if (prescription.getId() == null) {
                outPrescriptionMapper.insert(prescription);
            } else {
                outPrescriptionMapper.updateById(prescription);
            }
            for (int i = 0; i < drugs.size(); i++) {
                SavePrescriptionDrugsDto drugDto = drugs.get(i);
                // Writes the number back onto the request's drug entries. As a result,
                // buildPrescriptionParameter later reports save=true, because every drug then
                // carries a number.
                drugDto.setPrescriptionNo(prescription.getPrescriptionNo());
                OutPrescriptionDrug drug = new OutPrescriptionDrug();
                // Copies matching properties from the request entry; the fields set afterwards
                // override them or add values the request cannot provide.
                BeanUtils.copyProperties(drugDto, drug);
                drug.setTenantId(savePrescriptionDto.getTenantId());
                drug.setMainId(prescription.getMainId());
                drug.setOutpatientNo(admission.getOutpatientNo());
                drug.setPatientId(admission.getPatientId());
                drug.setTotalDrugAmount(drugAmount(drugDto));
                drug.setStatus(OutpatientDataStatusEnum.NORMAL.getValue());
                // Sort is 1-based in request order, and drug lists are read back ordered by sort.
                drug.setSort(i + 1);
                drug.setCreateTime(now);
                outPrescriptionDrugMapper.insert(drug);
                // A skin test record is created only when skinTest equals 1; null or any other
                // value skips it.
                if (Integer.valueOf(1).equals(drugDto.getSkinTest())) {
                    OutSkinRecords skinTest = new OutSkinRecords();
                    skinTest.setTenantId(savePrescriptionDto.getTenantId());
                    skinTest.setOutpatientNo(admission.getOutpatientNo());
                    skinTest.setPatientId(admission.getPatientId());
                    skinTest.setPatientName(admission.getPatientName());
                    skinTest.setMainId(prescription.getMainId());
                    skinTest.setPrescriptionNo(prescription.getPrescriptionNo());
                    skinTest.setDrugCode(drug.getDrugCode());
                    skinTest.setDrugName(drug.getDrugName());
                    skinTest.setDoctorId(prescription.getDoctorId());
                    skinTest.setDoctorName(prescription.getDoctorName());
                    skinTest.setStatus(SKIN_TEST_PENDING);
                    skinTest.setCreateTime(now);
                    outSkinRecordsMapper.insert(skinTest);
                }
            }
            // One order per prescription, for that prescription's total, with actual other payment
            // starting at zero.
            SaveOrderDto order = new SaveOrderDto();
            order.setTenantId(savePrescriptionDto.getTenantId());
            order.setOperatorId(savePrescriptionDto.getOperatorId());
            order.setAdmissionId(admission.getId());
            order.setOutpatientNo(admission.getOutpatientNo());
            order.setPrescriptionNo(prescription.getPrescriptionNo());
            order.setPrescriptionType(String.valueOf(savePrescriptionDto.getPrescriptionClassifyType()));
            order.setPatientId(admission.getPatientId());
            order.setPatientName(admission.getPatientName());
            if (patient != null) {
                order.setPhone(patient.getTel());
                order.setPatientCardNo(patient.getCardNo());
            }
            order.setOrderAmount(prescription.getTotalAmount());
            order.setActualOtherPayment(BigDecimal.ZERO);
            order.setRemark(savePrescriptionDto.getRemark());
            outOrderService.saveOrder(orderType, order);
        }
        // Runs the rational drug use check for all saved prescriptions. A failed remote call
        // throws, which rolls back every row written above.
        return rationalDrugUse(savePrescriptionDto, admission,
                prescriptions.stream().map(OutPrescription::getPrescriptionNo).collect(Collectors.toList()));
    }

    /**
     * Copies visit data, request data and the total onto the prescription for both new and edited
     * rows. Creation-only fields are set only when there is no id yet.
     */
    private void fillPrescription(OutPrescription prescription, SavePrescriptionDto dto, AdmissionEntity admission,
                                  List<SavePrescriptionDrugsDto> drugs, Date now) {
        prescription.setTenantId(dto.getTenantId());
        prescription.setMainId(dto.getMainId());
        prescription.setOutpatientNo(admission.getOutpatientNo());
        prescription.setPatientId(admission.getPatientId());
        prescription.setPatientName(admission.getPatientName());
        prescription.setPrescriptionType(dto.getPrescriptionType());
        prescription.setPrescriptionClassifyType(dto.getPrescriptionClassifyType());
        prescription.setDeptId(admission.getDeptId());
        prescription.setDeptName(admission.getDeptName());
        // The operator is recorded as the doctor when an operator is given; otherwise the visit's
        // doctor is used.
        prescription.setDoctorId(dto.getOperatorId() != null ? dto.getOperatorId() : admission.getDoctorId());
        prescription.setDoctorName(dto.getOperatorId() != null ? dto.getOperatorName() : admission.getDoctorName());
        prescription.setDiagnosis(dto.getDiagnosis());
        prescription.setDoseCount(dto.getDoseCount());
        prescription.setRemark(dto.getRemark());
        prescription.setDecoctionFlag(dto.getDecoctionFlag());
        prescription.setOnlineFlag(dto.getOnlineFlag());
        // The total is the sum of quantity times price over the drugs. Traditional prescriptions
        // multiply it by a positive dose count: drugs worth 17.00 with 7 doses give 119.00, while
        // a null or zero dose count leaves 17.00.
        BigDecimal total = drugs.stream().map(this::drugAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (OrderTypeEnum.REGISTERED_TRADITIONAL_ORDERS.getValue().equals(dto.getPrescriptionType())
                && dto.getDoseCount() != null && dto.getDoseCount() > 0) {
            total = total.multiply(BigDecimal.valueOf(dto.getDoseCount()));
        }
        prescription.setTotalAmount(total);
        // An edited prescription is reset to normal and stamped with the new update time.
        prescription.setStatus(OutpatientDataStatusEnum.NORMAL.getValue());
        prescription.setUpdateTime(now);
        // Examine, dispense and archive states and the creator fields are set only on creation, so
        // an edit keeps them.
        if (prescription.getId() == null) {
            prescription.setExamineStatus(0);
            prescription.setDispenseStatus(NOT_DISPENSED);
            prescription.setArchiveStatus(0);
            prescription.setCreateId(dto.getOperatorId());
            prescription.setCreateName(dto.getOperatorName());
            prescription.setCreateTime(now);
        }
    }

    /**
     * Quantity times unit price, with missing values treated as zero: 3 at 2.50 gives 7.50, and a
     * missing price gives 0.
     */
    private BigDecimal drugAmount(SavePrescriptionDrugsDto drug) {
        return nullToZero(drug.getQuantity()).multiply(nullToZero(drug.getDrugPriceAmount()));
    }

    /**
     * Builds the request body, posts it to the check endpoint and returns the reply data as a
     * RationDrugUseVo with the group id and prescription numbers added. A parameter error comes
     * back as an error response; a remote failure throws.
     */
    private ResponseData<RationDrugUseVo> rationalDrugUse(SavePrescriptionDto dto, AdmissionEntity admission, List<String> prescriptionNos) {
        ResponseData<String> parameter = buildPrescriptionParameter(dto, admission);
        if (!Integer.valueOf(ResponseData.SUCCESS_CODE).equals(parameter.getCode())) {
            return ResponseData.error(parameter.getMsg());
        }
        JSONObject result = postRationalDrugUse("/rationalDrugUse/check", parameter.getData());
        JSONObject data = result.getJSONObject("data");
        // Missing data still yields an empty result object, so the group id and numbers are
        // returned on every success.
        RationDrugUseVo vo = data == null ? new RationDrugUseVo() : data.toJavaObject(RationDrugUseVo.class);
        vo.setMainId(dto.getMainId());
        vo.setPrescriptionNos(prescriptionNos);
        return ResponseData.success(vo);
    }

    /**
     * Posts the JSON body and accepts only a reply whose code reads 200 as a string.
     */
    private JSONObject postRationalDrugUse(String path, String body) {
        String resultStr = HttpRequest.post(rationalDrugUseUrl + path)
                .header("Content-Type", "application/json")
                .body(body)
                .execute().body();
        JSONObject result = JSONObject.parseObject(resultStr);
        // A body that does not parse to an object, or any other code, throws RunDisplayException
        // with the remote message, or with the raw body when nothing parsed.
        if (result == null || !"200".equals(result.getString("code"))) {
            throw new RunDisplayException("合理用药系统调用失败：" + (result == null ? resultStr : result.getString("msg")));
        }
        return result;
    }

    @Override
    public ResponseData updateExamineStatus(OutPrescription outPrescription) {
        if (outPrescription.getId() == null && StrUtil.isBlank(outPrescription.getPrescriptionNo())) {
            return ResponseData.error("处方号不能为空");
        }
        if (outPrescription.getExamineStatus() == null) {
            return ResponseData.error("推送状态不能为空");
        }
        // Matches by id, by prescription number, or by both when both are given. Each condition is
        // added only when its value is present, and the guard above ensures at least one is. No
        // tenant condition is applied.
        int count = outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getExamineStatus, outPrescription.getExamineStatus())
                .set(OutPrescription::getUpdateTime, new Date())
                .eq(outPrescription.getId() != null, OutPrescription::getId, outPrescription.getId())
                .eq(StrUtil.isNotBlank(outPrescription.getPrescriptionNo()), OutPrescription::getPrescriptionNo, outPrescription.getPrescriptionNo()));
        // Reports the updated row count; zero matched rows becomes an error.
        return count > 0 ? ResponseData.success(count).update() : ResponseData.error("处方不存在：" + outPrescription.getPrescriptionNo());
    }

    @Override
    public ResponseData<QueryPrescriptionsVo> queryPrescriptionsByNo(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = findPrescription(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + outPrescriptionDto.getPrescriptionNo());
        }
        return ResponseData.success(toQueryPrescriptionsVo(prescription));
    }

    @Override
    public ResponseData<PrescriptionInfoVo> queryPrescriptionsByJSKFNo(String prescriptionNo) {
        // A null tenant drops the tenant condition, so the number is looked up across all tenants.
        OutPrescription prescription = findPrescription(prescriptionNo, null);
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + prescriptionNo);
        }
        PrescriptionInfoVo vo = new PrescriptionInfoVo();
        vo.setPrescription(prescription);
        vo.setDrugList(drugsOf(prescription));
        PatientEntity patient = prescription.getPatientId() == null ? null : patientMapper.selectById(prescription.getPatientId());
        if (patient != null) {
            vo.setSex(patient.getSex());
            vo.setAge(patient.getAge());
            vo.setTel(patient.getTel());
        }
        OutOrder order = findOrder(prescriptionNo);
        // Payment status is null when the prescription has no live order.
        vo.setPaymentStatus(order == null ? null : order.getPaymentStatus());
        return ResponseData.success(vo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> deletePrescriptionsByNo(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = findPrescription(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + outPrescriptionDto.getPrescriptionNo());
        }
        return deletePrescriptions(Collections.singletonList(prescription));
    }

    /**
     * Deletes prescriptions outright, together with their drugs, pending skin tests and orders.
     * The first loop checks every prescription before anything is removed, so one paid
     * prescription refuses the whole set and nothing is deleted. It also remembers each order so
     * the second loop does not look it up again.
     */
    private ResponseData<String> deletePrescriptions(List<OutPrescription> prescriptions) {
        Map<String, OutOrder> orders = new HashMap<>();
        for (OutPrescription prescription : prescriptions) {
            OutOrder order = findOrder(prescription.getPrescriptionNo());
            if (isPaid(order)) {
                return ResponseData.error("处方已缴费，不能删除：" + prescription.getPrescriptionNo());
            }
            orders.put(prescription.getPrescriptionNo(), order);
        }
        for (OutPrescription prescription : prescriptions) {
            String prescriptionNo = prescription.getPrescriptionNo();
            // Drug rows are read before they are deleted so their codes can still be sent to the
            // rational drug use system.
            List<OutPrescriptionDrug> drugs = drugsOf(prescription);
            deleteDrugsAndPendingSkinTests(prescriptionNo);
            outPrescriptionMapper.deleteById(prescription.getId());
            if (orders.get(prescriptionNo) != null) {
                outOrderMapper.deleteById(orders.get(prescriptionNo).getId());
            }
            // A remote failure here throws and, inside the callers' transaction, undoes the
            // deletions.
            deleteRationDrugUse(prescription, drugs, null);
        }
        return ResponseData.success("已删除处方" + prescriptions.size() + "张").delete();
    }

    /**
     * Shared by editing and deleting: removes every drug row of the prescription but only the skin
     * tests still pending, so tests already performed remain.
     */
    private void deleteDrugsAndPendingSkinTests(String prescriptionNo) {
        outPrescriptionDrugMapper.delete(Wrappers.<OutPrescriptionDrug>lambdaQuery().eq(OutPrescriptionDrug::getPrescriptionNo, prescriptionNo));
        outSkinRecordsMapper.delete(Wrappers.<OutSkinRecords>lambdaQuery()
                .eq(OutSkinRecords::getPrescriptionNo, prescriptionNo)
                .eq(OutSkinRecords::getStatus, SKIN_TEST_PENDING));
    }

    /**
     * Tells the rational drug use system to drop a prescription. Visit and patient come from the
     * admission when one is passed, otherwise from the prescription itself. A null drug list sends
     * an empty code list. Throws RunDisplayException when the remote call fails.
     */
    @Override
    public ResponseData deleteRationDrugUse(OutPrescription outPrescription, List<OutPrescriptionDrug> prescriptionDrugs, AdmissionEntity admissionEntity) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("outpatientNo", admissionEntity != null ? admissionEntity.getOutpatientNo() : outPrescription.getOutpatientNo());
        parameter.put("patientId", admissionEntity != null ? admissionEntity.getPatientId() : outPrescription.getPatientId());
        parameter.put("mainId", outPrescription.getMainId());
        parameter.put("prescriptionNo", outPrescription.getPrescriptionNo());
        parameter.put("drugCodes", prescriptionDrugs == null ? Collections.emptyList()
                : prescriptionDrugs.stream().map(OutPrescriptionDrug::getDrugCode).collect(Collectors.toList()));
        JSONObject result = postRationalDrugUse("/rationalDrugUse/delete", JSON.toJSONString(parameter));
        return ResponseData.success(result.get("data"));
    }

    @Override
    public ResponseData<PageResult<PrescriptionHistoryVo>> queryHistoricalPrescriptionList(QueryHistoricalPrescriptionListDto queryHistoricalPrescriptionListDto) {
        QueryHistoricalPrescriptionListDto dto = queryHistoricalPrescriptionListDto;
        // PageHelper pages only the next query on this thread, the prescription select; the drug
        // lookup inside withDrugs is not paged.
        PageHelper.startPage(dto.getCurrent(), dto.getSize());
        // There is no status condition, so voided prescriptions are listed too, newest first.
        List<OutPrescription> list = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getPatientId, dto.getPatientId())
                .eq(dto.getTenantId() != null, OutPrescription::getTenantId, dto.getTenantId())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId));
        PageInfo<OutPrescription> pageInfo = new PageInfo<>(list);
        // The drugs for the whole page come from one query and are attached row by row.
        List<PrescriptionHistoryVo> records = withDrugs(list, PrescriptionHistoryVo::new, PrescriptionHistoryVo::setDrugList);
        return ResponseData.success(PageResult.of(pageInfo, dto.getCurrent(), dto.getSize(), records));
    }

    @Override
    public ResponseData<List<WisPrescriptionHistoryVo>> wisdomQueryHistoricalPrescriptionList(WisQueryHistoricalPrescriptionListDto dto) {
        // Live prescription orders of the patient that are not fully paid, newest order first. The
        // tenant and visit filters apply only when given.
        List<OutOrder> orders = outOrderMapper.selectList(Wrappers.<OutOrder>lambdaQuery()
                .eq(OutOrder::getPatientId, dto.getPatientId())
                .eq(dto.getTenantId() != null, OutOrder::getTenantId, dto.getTenantId())
                .eq(StrUtil.isNotBlank(dto.getOutpatientNo()), OutOrder::getOutpatientNo, dto.getOutpatientNo())
                .in(OutOrder::getOrderType, PRESCRIPTION_ORDER_TYPES)
                .eq(OutOrder::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .ne(OutOrder::getPaymentStatus, PaymentStatusEnum.PAYMENT_COMPLETED.getValue())
                .orderByDesc(OutOrder::getId));
        List<WisPrescriptionHistoryVo> result = new ArrayList<>();
        for (OutOrder order : orders) {
            OutPrescription prescription = findPrescription(order.getPrescriptionNo(), dto.getTenantId());
            // Orders whose prescription is missing or no longer normal are left out.
            if (prescription == null || !OutpatientDataStatusEnum.NORMAL.getValue().equals(prescription.getStatus())) {
                continue;
            }
            WisPrescriptionHistoryVo vo = new WisPrescriptionHistoryVo();
            BeanUtils.copyProperties(prescription, vo);
            vo.setOrderNo(order.getOrderNo());
            vo.setOrderAmount(order.getAmount());
            vo.setPaymentStatus(order.getPaymentStatus());
            vo.setDrugList(drugsOf(prescription));
            result.add(vo);
        }
        return ResponseData.success(result);
    }

    @Override
    public Integer prescriptionArchiving(OutpatientInfomationDto outpatientInfomationDto) {
        // Marks every normal prescription of the visit archived and returns the number of rows
        // changed. A null tenant drops the tenant condition.
        return outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getArchiveStatus, 1)
                .set(OutPrescription::getUpdateTime, new Date())
                .eq(OutPrescription::getOutpatientNo, outpatientInfomationDto.getOutpatientNo())
                .eq(outpatientInfomationDto.getTenantId() != null, OutPrescription::getTenantId, outpatientInfomationDto.getTenantId())
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue()));
    }

    @Override
    public ResponseData<PageResult<QueryOutMedicationListVo>> queryOutMedicationList(QueryOutMedicationListDto queryOutMedicationListDto) {
        QueryOutMedicationListDto dto = queryOutMedicationListDto;
        // Pages the paid normal prescriptions, newest first.
        PageHelper.startPage(dto.getCurrent(), dto.getSize());
        List<OutPrescription> list = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .apply(PAID_PRESCRIPTION_NOS, OutpatientDataStatusEnum.NORMAL.getValue(), PaymentStatusEnum.PAYMENT_COMPLETED.getValue())
                .eq(dto.getTenantId() != null, OutPrescription::getTenantId, dto.getTenantId())
                .eq(StrUtil.isNotBlank(dto.getOutpatientNo()), OutPrescription::getOutpatientNo, dto.getOutpatientNo())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId));
        PageInfo<OutPrescription> pageInfo = new PageInfo<>(list);
        // Each row looks up its order again to show the order number.
        List<QueryOutMedicationListVo> records = list.stream().map(p -> {
            QueryOutMedicationListVo vo = new QueryOutMedicationListVo();
            BeanUtils.copyProperties(p, vo);
            OutOrder order = findOrder(p.getPrescriptionNo());
            vo.setOrderNo(order == null ? null : order.getOrderNo());
            return vo;
        }).collect(Collectors.toList());
        return ResponseData.success(PageResult.of(pageInfo, dto.getCurrent(), dto.getSize(), records));
    }

    @Override
    public ResponseData<QueryOutpatientDispensedVo> queryOutpatientDispensed(QueryOutMedicationListDto queryOutMedicationListDto) {
        if (StrUtil.isBlank(queryOutMedicationListDto.getOutpatientNo())) {
            return ResponseData.error("门诊号不能为空");
        }
        // paidPrescriptions has no tenant condition, so the paid prescriptions of the visit are
        // found in any tenant.
        List<OutPrescription> paid = paidPrescriptions(queryOutMedicationListDto.getOutpatientNo());
        QueryOutpatientDispensedVo vo = new QueryOutpatientDispensedVo();
        vo.setOutpatientNo(queryOutMedicationListDto.getOutpatientNo());
        AdmissionEntity admission = findAdmission(queryOutMedicationListDto.getOutpatientNo(), queryOutMedicationListDto.getTenantId());
        // The patient fields stay empty when no admission matches; the drug list is still
        // returned.
        if (admission != null) {
            vo.setPatientId(admission.getPatientId());
            vo.setPatientName(admission.getPatientName());
        }
        // Only prescriptions marked DISPENSED contribute drugs. Withdrawn and not-yet-dispensed
        // ones are left out, and a null dispense status never matches.
        vo.setDrugList(toMedicationVos(paid.stream().filter(p -> Objects.equals(p.getDispenseStatus(), DISPENSED)).collect(Collectors.toList())));
        return ResponseData.success(vo);
    }

    /**
     * Every drug of the visit's paid prescriptions, whatever its dispense state.
     */
    @Override
    public ResponseData<List<QueryMedicationVo>> queryMedicationDetails(OutpatientInfomationDto outpatientInfomationDto) {
        return ResponseData.success(toMedicationVos(paidPrescriptions(outpatientInfomationDto.getOutpatientNo())));
    }

    /**
     * Normal prescriptions of the visit whose order is live and paid, oldest first.
     */
    private List<OutPrescription> paidPrescriptions(String outpatientNo) {
        return outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getOutpatientNo, outpatientNo)
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .apply(PAID_PRESCRIPTION_NOS, OutpatientDataStatusEnum.NORMAL.getValue(), PaymentStatusEnum.PAYMENT_COMPLETED.getValue())
                .orderByAsc(OutPrescription::getCreateTime, OutPrescription::getId));
    }

    /**
     * Flattens the prescriptions into one row per drug, in prescription order and then drug sort
     * order. Each row carries its prescription's dispense state.
     */
    private List<QueryMedicationVo> toMedicationVos(List<OutPrescription> prescriptions) {
        List<QueryMedicationVo> result = new ArrayList<>();
        for (OutPrescription prescription : prescriptions) {
            for (OutPrescriptionDrug drug : drugsOf(prescription)) {
                QueryMedicationVo vo = new QueryMedicationVo();
                BeanUtils.copyProperties(drug, vo);
                vo.setDispenseStatus(prescription.getDispenseStatus());
                result.add(vo);
            }
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> dispenseMedicine(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = findPrescription(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + outPrescriptionDto.getPrescriptionNo());
        }
        Date now = new Date();
        // Marks the prescription dispensed by the operator. The same time is written to every drug
        // row, so returnOfDrugInventoryQuantity can find dispensed drugs by a non-null dispense
        // time.
        outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getDispenseStatus, DISPENSED)
                .set(OutPrescription::getDispenseTime, now)
                .set(OutPrescription::getDispenserId, outPrescriptionDto.getOperatorId())
                .set(OutPrescription::getDispenserName, outPrescriptionDto.getOperatorName())
                .eq(OutPrescription::getId, prescription.getId()));
        outPrescriptionDrugMapper.update(null, Wrappers.<OutPrescriptionDrug>lambdaUpdate()
                .set(OutPrescriptionDrug::getDispenseTime, now)
                .eq(OutPrescriptionDrug::getPrescriptionNo, prescription.getPrescriptionNo()));
        return ResponseData.success("发药成功：" + prescription.getPrescriptionNo());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> withdrawalOfMedication(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = findPrescription(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + outPrescriptionDto.getPrescriptionNo());
        }
        // Sets WITHDRAWN and records in the dispenser fields who withdrew the prescription.
        outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getDispenseStatus, WITHDRAWN)
                .set(OutPrescription::getDispenserId, outPrescriptionDto.getOperatorId())
                .set(OutPrescription::getDispenserName, outPrescriptionDto.getOperatorName())
                .set(OutPrescription::getUpdateTime, new Date())
                .eq(OutPrescription::getId, prescription.getId()));
        // Clearing the drug dispense times means returnOfDrugInventoryQuantity no longer counts
        // these drugs.
        outPrescriptionDrugMapper.update(null, Wrappers.<OutPrescriptionDrug>lambdaUpdate()
                .set(OutPrescriptionDrug::getDispenseTime, null)
                .eq(OutPrescriptionDrug::getPrescriptionNo, prescription.getPrescriptionNo()));
        return ResponseData.success("退药成功：" + prescription.getPrescriptionNo());
    }

    @Override
    public ResponseData<List<WesternMedicinePrescriptionVo>> queryWesternMedicine(QueryWesternMedicinePrescriptionDto queryWesternMedicinePrescriptionDto) {
        QueryWesternMedicinePrescriptionDto dto = queryWesternMedicinePrescriptionDto;
        if (dto.getPatientId() == null && StrUtil.isBlank(dto.getOutpatientNo())) {
            return ResponseData.error("患者id和门诊号不能都为空");
        }
        // Returns only normal western-medicine prescriptions. Each filter applies only when its
        // value is given, and the guard above ensures that a patient or a visit narrows the
        // result. Each row costs an order query and a drug query.
        List<WesternMedicinePrescriptionVo> result = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                        .eq(dto.getPatientId() != null, OutPrescription::getPatientId, dto.getPatientId())
                        .eq(StrUtil.isNotBlank(dto.getOutpatientNo()), OutPrescription::getOutpatientNo, dto.getOutpatientNo())
                        .eq(dto.getTenantId() != null, OutPrescription::getTenantId, dto.getTenantId())
                        .eq(OutPrescription::getPrescriptionType, OrderTypeEnum.PRESCRIPTION_WESTERN_MEDICINE_ORDERS.getValue())
                        .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                        .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId))
                .stream().map(p -> {
                    WesternMedicinePrescriptionVo vo = new WesternMedicinePrescriptionVo();
                    BeanUtils.copyProperties(p, vo);
                    OutOrder order = findOrder(p.getPrescriptionNo());
                    vo.setPaymentStatus(order == null ? null : order.getPaymentStatus());
                    vo.setDrugList(drugsOf(p));
                    return vo;
                }).collect(Collectors.toList());
        return ResponseData.success(result);
    }

    @Override
    public ResponseData<QueryPrescriptionPrintingDataVo> queryPrescriptionPrintingData(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = findPrescription(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        if (prescription == null) {
            return ResponseData.error("处方不存在：" + outPrescriptionDto.getPrescriptionNo());
        }
        QueryPrescriptionPrintingDataVo vo = new QueryPrescriptionPrintingDataVo();
        BeanUtils.copyProperties(prescription, vo);
        // Patient details are optional; without a patient the print data holds only prescription
        // and drug fields.
        PatientEntity patient = prescription.getPatientId() == null ? null : patientMapper.selectById(prescription.getPatientId());
        if (patient != null) {
            vo.setSex(patient.getSex());
            vo.setAge(patient.getAge());
            vo.setCardNo(patient.getCardNo());
            vo.setTel(patient.getTel());
        }
        vo.setDrugList(drugsOf(prescription));
        return ResponseData.success(vo);
    }

    /**
     * Builds the JSON body for the rational drug use check from the visit, the patient and the
     * request. A missing admission or an empty drug list gives an error response with no body.
     */
    @Override
    public ResponseData<String> buildPrescriptionParameter(SavePrescriptionDto savePrescriptionDto, AdmissionEntity admissionEntity) {
        if (admissionEntity == null) {
            return ResponseData.error("就诊记录不存在：" + savePrescriptionDto.getOutpatientNo());
        }
        if (savePrescriptionDto.getDrugList() == null || savePrescriptionDto.getDrugList().isEmpty()) {
            return ResponseData.error("药品不能为空");
        }
        PatientEntity patient = admissionEntity.getPatientId() == null ? null : patientMapper.selectById(admissionEntity.getPatientId());
        // A LinkedHashMap keeps the JSON fields in insertion order.
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("outpatientNo", admissionEntity.getOutpatientNo());
        parameter.put("patientId", admissionEntity.getPatientId());
        parameter.put("patientName", admissionEntity.getPatientName());
        parameter.put("sex", patient == null ? null : patient.getSex());
        parameter.put("age", patient == null ? null : patient.getAge());
        parameter.put("deptName", admissionEntity.getDeptName());
        parameter.put("doctorId", savePrescriptionDto.getOperatorId());
        parameter.put("doctorName", savePrescriptionDto.getOperatorName());
        parameter.put("mainId", savePrescriptionDto.getMainId());
        parameter.put("prescriptionType", savePrescriptionDto.getPrescriptionType());
        parameter.put("diagnosis", savePrescriptionDto.getDiagnosis());
        // True only when every drug already carries a prescription number, as after
        // savePrescription. checkPrescription clears the numbers, so it sends false. An empty list
        // was rejected above, so allMatch's true result on an empty list never applies.
        parameter.put("save", savePrescriptionDto.getDrugList().stream().allMatch(d -> StrUtil.isNotBlank(d.getPrescriptionNo())));
        parameter.put("drugs", savePrescriptionDto.getDrugList().stream().map(d -> {
            Map<String, Object> drug = new LinkedHashMap<>();
            drug.put("prescriptionNo", d.getPrescriptionNo());
            drug.put("drugCode", d.getDrugCode());
            drug.put("drugName", d.getDrugName());
            drug.put("singleDose", d.getSingleDose());
            drug.put("doseUnit", d.getDoseUnit());
            drug.put("dailyTimes", d.getDailyTimes());
            drug.put("frequency", d.getFrequency());
            drug.put("drugUsage", d.getDrugUsage());
            drug.put("medicationDays", d.getMedicationDays());
            drug.put("quantity", d.getQuantity());
            drug.put("unit", d.getUnit());
            return drug;
        }).collect(Collectors.toList()));
        return ResponseData.success(JSON.toJSONString(parameter));
    }

    /**
     * Clears the dispense time of dispensed drugs on the given orders and returns the number of
     * changed rows as a string.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> returnOfDrugInventoryQuantity(Integer patientId, List<OutOrder> orderList, String hospitalId, Integer unitCode) {
        // With a patient id, only that patient's orders count. Orders without a prescription
        // number are dropped, and a null order list leads to the error below.
        List<String> prescriptionNos = orderList == null ? Collections.emptyList() : orderList.stream()
                .filter(o -> patientId == null || patientId.equals(o.getPatientId()))
                .map(OutOrder::getPrescriptionNo).filter(StrUtil::isNotBlank).collect(Collectors.toList());
        if (prescriptionNos.isEmpty()) {
            return ResponseData.error("该患者没有可退还库存的处方订单");
        }
        // Only drugs that still carry a dispense time are touched, so a repeat call changes
        // nothing. The tenant condition is added only when hospitalId is numeric. The pharmacy
        // condition compares the unit code as text, so 12 matches pharmacy id "12".
        int count = outPrescriptionDrugMapper.update(null, Wrappers.<OutPrescriptionDrug>lambdaUpdate()
                .set(OutPrescriptionDrug::getDispenseTime, null)
                .in(OutPrescriptionDrug::getPrescriptionNo, prescriptionNos)
                .eq(StrUtil.isNumeric(hospitalId), OutPrescriptionDrug::getTenantId, hospitalId)
                .eq(unitCode != null, OutPrescriptionDrug::getPharmacyId, String.valueOf(unitCode))
                .isNotNull(OutPrescriptionDrug::getDispenseTime));
        return ResponseData.success(String.valueOf(count));
    }

    @Override
    public IPage<OutPrescription> queryPrescriptionSelect(Page page, OutPrescriptionDto outPrescriptionDto) {
        return outPrescriptionMapper.selectPage((Page<OutPrescription>) page, prescriptionQuery(outPrescriptionDto));
    }

    /**
     * Shared filter for the paged prescription queries: tenant and number when given, newest
     * first, with no status condition.
     */
    private LambdaQueryWrapper<OutPrescription> prescriptionQuery(OutPrescriptionDto dto) {
        return Wrappers.<OutPrescription>lambdaQuery()
                .eq(dto.getTenantId() != null, OutPrescription::getTenantId, dto.getTenantId())
                .eq(StrUtil.isNotBlank(dto.getPrescriptionNo()), OutPrescription::getPrescriptionNo, dto.getPrescriptionNo())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId);
    }

    @Override
    public IPage<MyPrescriptionVo> queryPrescriptionByDoctor(Page page, OutPrescriptionDto outPrescriptionDto) {
        // Adds the doctor condition to the shared filter only when an operator id is given;
        // without one, every doctor's prescriptions are returned.
        IPage<OutPrescription> prescriptions = outPrescriptionMapper.selectPage((Page<OutPrescription>) page, prescriptionQuery(outPrescriptionDto)
                .eq(outPrescriptionDto.getOperatorId() != null, OutPrescription::getDoctorId, outPrescriptionDto.getOperatorId()));
        return prescriptions.convert(p -> {
            MyPrescriptionVo vo = new MyPrescriptionVo();
            BeanUtils.copyProperties(p, vo);
            // Joins the drug names with a full-width comma; this runs one drug query for each row
            // of the page.
            vo.setDrugNames(drugsOf(p).stream().map(OutPrescriptionDrug::getDrugName).collect(Collectors.joining("，")));
            return vo;
        });
    }

    @Override
    public IPage<PatientDrugByOutpatientVo> queryPatientDrugByOutpatient(Page page, OutPrescriptionDto outPrescriptionDto) {
        // Normal drug rows, newest first. Rows from one save share a create time, so within a save
        // they follow the prescribed sort order.
        IPage<OutPrescriptionDrug> drugs = outPrescriptionDrugMapper.selectPage((Page<OutPrescriptionDrug>) page, Wrappers.<OutPrescriptionDrug>lambdaQuery()
                .eq(outPrescriptionDto.getTenantId() != null, OutPrescriptionDrug::getTenantId, outPrescriptionDto.getTenantId())
                .eq(StrUtil.isNotBlank(outPrescriptionDto.getOutpatientNo()), OutPrescriptionDrug::getOutpatientNo, outPrescriptionDto.getOutpatientNo())
                .eq(OutPrescriptionDrug::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .orderByDesc(OutPrescriptionDrug::getCreateTime)
                .orderByAsc(OutPrescriptionDrug::getSort));
        return drugs.convert(d -> {
            PatientDrugByOutpatientVo vo = new PatientDrugByOutpatientVo();
            BeanUtils.copyProperties(d, vo);
            return vo;
        });
    }

    /**
     * Runs only the rational drug use check; nothing is written.
     */
    @Override
    public ResponseData<RationDrugUseVo> checkPrescription(SavePrescriptionDto savePrescriptionDto) {
        AdmissionEntity admission = findAdmission(savePrescriptionDto.getOutpatientNo(), savePrescriptionDto.getTenantId());
        if (admission == null) {
            return ResponseData.error("就诊记录不存在：" + savePrescriptionDto.getOutpatientNo());
        }
        // Clears the numbers on the caller's drug entries, so the request is sent as an unsaved
        // check with save=false.
        savePrescriptionDto.getDrugList().forEach(d -> d.setPrescriptionNo(null));
        // No prescriptions exist yet, so the result lists none.
        return rationalDrugUse(savePrescriptionDto, admission, Collections.emptyList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResponseData<String> deletePrescriptionsByMainId(OutPrescriptionDto outPrescriptionDto) {
        if (StrUtil.isBlank(outPrescriptionDto.getMainId())) {
            return ResponseData.error("mainId不能为空");
        }
        // All prescriptions of the group, whatever their status or tenant.
        List<OutPrescription> prescriptions = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getMainId, outPrescriptionDto.getMainId()));
        if (prescriptions.isEmpty()) {
            return ResponseData.error("处方不存在，mainId：" + outPrescriptionDto.getMainId());
        }
        return deletePrescriptions(prescriptions);
    }

    /**
     * Refuses to prescribe a drug again while a paid earlier prescription of the same drug is
     * still within its medication days.
     */
    @Override
    public ResponseData checkObtainDrug(CheckObtainDrugDto checkObtainDrugDto) {
        if (checkObtainDrugDto.getPatientId() == null || checkObtainDrugDto.getDrugCodes() == null || checkObtainDrugDto.getDrugCodes().isEmpty()) {
            return ResponseData.error("患者id和药品编码不能为空");
        }
        // Earlier normal drug rows of the patient for these codes, newest first. When a visit
        // number is given, that visit is excluded so its own prescriptions do not block it. Rows
        // without medication days are filtered out, which keeps the Calendar step from unboxing
        // null.
        List<OutPrescriptionDrug> drugs = outPrescriptionDrugMapper.selectList(Wrappers.<OutPrescriptionDrug>lambdaQuery()
                .eq(OutPrescriptionDrug::getPatientId, checkObtainDrugDto.getPatientId())
                .in(OutPrescriptionDrug::getDrugCode, checkObtainDrugDto.getDrugCodes())
                .eq(OutPrescriptionDrug::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .ne(StrUtil.isNotBlank(checkObtainDrugDto.getOutpatientNo()), OutPrescriptionDrug::getOutpatientNo, checkObtainDrugDto.getOutpatientNo())
                .isNotNull(OutPrescriptionDrug::getMedicationDays)
                .orderByDesc(OutPrescriptionDrug::getCreateTime));
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (OutPrescriptionDrug drug : drugs) {
            if (drug.getCreateTime() == null) {
                continue;
            }
            // The course ends at create time plus medication days: a drug created at 08:00 with 7
            // days ends 7 days later at 08:00. The first drug whose end still lies in the future
            // and whose order is paid produces the error.
            Calendar until = Calendar.getInstance();
            until.setTime(drug.getCreateTime());
            until.add(Calendar.DAY_OF_MONTH, drug.getMedicationDays());
            if (until.getTime().after(now) && isPaid(findOrder(drug.getPrescriptionNo()))) {
                return ResponseData.error("患者的" + drug.getDrugName() + "于" + format.format(drug.getCreateTime()) + "开具，用药"
                        + drug.getMedicationDays() + "天，至" + format.format(until.getTime()) + "仍在用药周期内，不能重复开具");
            }
        }
        return ResponseData.success("患者没有在用药周期内的相同药品");
    }

    /**
     * A blank visit number gives null without querying. Several admissions may share a number; the
     * one with the highest id is used, within the tenant when one is given.
     */
    private AdmissionEntity findAdmission(String outpatientNo, Integer tenantId) {
        if (StrUtil.isBlank(outpatientNo)) {
            return null;
        }
        return admissionMapper.selectList(Wrappers.<AdmissionEntity>lambdaQuery()
                .eq(AdmissionEntity::getOutpatientNo, outpatientNo)
                .eq(tenantId != null, AdmissionEntity::getTenantId, tenantId)
                .orderByDesc(AdmissionEntity::getId)).stream().findFirst().orElse(null);
    }

    /**
     * A blank number gives null. MyBatis-Plus selectOne expects at most one row, so a prescription
     * number must be unique within the given tenant, or across tenants when the tenant is null.
     */
    private OutPrescription findPrescription(String prescriptionNo, Integer tenantId) {
        if (StrUtil.isBlank(prescriptionNo)) {
            return null;
        }
        return outPrescriptionMapper.selectOne(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getPrescriptionNo, prescriptionNo)
                .eq(tenantId != null, OutPrescription::getTenantId, tenantId));
    }

    /**
     * Drug rows of one prescription in any status, ordered by sort and then id; an empty list when
     * there are none.
     */
    private List<OutPrescriptionDrug> drugsOf(OutPrescription prescription) {
        return drugsByPrescriptionNo(Collections.singletonList(prescription)).getOrDefault(prescription.getPrescriptionNo(), new ArrayList<>());
    }

    /**
     * Newest live order of a prescription type for this number, or null if there is none. The
     * tenant is not checked.
     */
    private OutOrder findOrder(String prescriptionNo) {
        return outOrderMapper.selectList(Wrappers.<OutOrder>lambdaQuery()
                .eq(OutOrder::getPrescriptionNo, prescriptionNo)
                .in(OutOrder::getOrderType, PRESCRIPTION_ORDER_TYPES)
                .eq(OutOrder::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .orderByDesc(OutOrder::getId)).stream().findFirst().orElse(null);
    }

    /**
     * A missing order counts as unpaid, so prescriptions without an order can be edited, deleted
     * and voided.
     */
    private boolean isPaid(OutOrder order) {
        return order != null && PaymentStatusEnum.PAYMENT_COMPLETED.getValue().equals(order.getPaymentStatus());
    }

    /**
     * Prescription plus drugs, with the order number and payment status set only when a live order
     * exists.
     */
    private QueryPrescriptionsVo toQueryPrescriptionsVo(OutPrescription prescription) {
        QueryPrescriptionsVo vo = new QueryPrescriptionsVo();
        vo.setPrescription(prescription);
        vo.setDrugList(drugsOf(prescription));
        OutOrder order = findOrder(prescription.getPrescriptionNo());
        if (order != null) {
            vo.setOrderNo(order.getOrderNo());
            vo.setPaymentStatus(order.getPaymentStatus());
        }
        return vo;
    }

    private static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Midnight of the day in the server's default time zone.
     */
    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A 10-character day string is widened to its first second here and to its last second in
     * endOfDay, so a day range is inclusive at both ends. Longer timestamps and null pass through
     * unchanged.
     */
    private static String startOfDay(String day) {
        return day != null && day.trim().length() == 10 ? day.trim() + " 00:00:00" : day;
    }

    private static String endOfDay(String day) {
        return day != null && day.trim().length() == 10 ? day.trim() + " 23:59:59" : day;
    }

    /**
     * Paged decoction prescriptions that are normal and in the tenant when given, newest first,
     * with drugs and patient phone attached.
     */
    @Override
    public IPage<OutTisanePrescription> queryPrescriptionTisaneSelect(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto) {
        return toTisanePage(outPrescriptionMapper.selectPage(outPrescriptionPage, tisaneWrapper(outPrescriptionDto)));
    }

    @Override
    public IPage<OutTisanePrescription> queryFaceSheetSelectByItem(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto) {
        LambdaQueryWrapper<OutPrescription> wrapper = tisaneWrapper(outPrescriptionDto);
        // Drug name filter: matching drug rows from any tenant supply the prescription numbers to
        // keep. No match returns an empty page with total 0 without querying prescriptions.
        if (StringUtils.isNotBlank(outPrescriptionDto.getDrugName())) {
            List<String> prescriptionNos = outPrescriptionDrugMapper.selectList(Wrappers.<OutPrescriptionDrug>lambdaQuery()
                            .like(OutPrescriptionDrug::getDrugName, outPrescriptionDto.getDrugName()))
                    .stream().map(OutPrescriptionDrug::getPrescriptionNo).distinct().collect(Collectors.toList());
            if (prescriptionNos.isEmpty()) {
                return new Page<>(outPrescriptionPage.getCurrent(), outPrescriptionPage.getSize(), 0);
            }
            wrapper.in(OutPrescription::getPrescriptionNo, prescriptionNos);
        }
        return toTisanePage(outPrescriptionMapper.selectPage(outPrescriptionPage, wrapper));
    }

    @Override
    public IPage<OutTisanePrescription> queryFaceSheetSelect(Page<OutPrescription> outPrescriptionPage, OutPrescriptionDto outPrescriptionDto) {
        return queryPrescriptionTisaneSelect(outPrescriptionPage, outPrescriptionDto);
    }

    @Override
    public Integer updatePrintTime(OutPrescriptionDto outPrescriptionDto) {
        // Stamps the print time and client IP on a normal decoction prescription and returns the
        // number of rows changed, which is 0 when the number names no such prescription.
        return outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getPrintTime, new Date())
                .set(OutPrescription::getPrintIp, outPrescriptionDto.getIp())
                .eq(OutPrescription::getDecoctionFlag, FLAG_YES)
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .eq(OutPrescription::getPrescriptionNo, outPrescriptionDto.getPrescriptionNo())
                .eq(outPrescriptionDto.getTenantId() != null, OutPrescription::getTenantId, outPrescriptionDto.getTenantId()));
    }

    @Override
    public void queryPrescriptionTisaneReview(OutTisaneUpdatePrescription outTisaneUpdatePrescription) {
        // Throws BusinessException unless a normal decoction prescription exists. The reviewer id
        // and name come from the request headers and are null outside a web request.
        OutPrescription prescription = requireTisane(outTisaneUpdatePrescription.getPrescriptionNo(), outTisaneUpdatePrescription.getTenantId());
        outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getReviewStatus, outTisaneUpdatePrescription.getReviewStatus())
                .set(OutPrescription::getReviewOpinion, outTisaneUpdatePrescription.getReviewOpinion())
                .set(OutPrescription::getReviewerId, commonRequest.getUserId())
                .set(OutPrescription::getReviewerName, commonRequest.getUserName())
                .set(OutPrescription::getReviewTime, new Date())
                .eq(OutPrescription::getId, prescription.getId()));
    }

    @Override
    public OutTisanePrescription queryPrescriptionTisaneSelectDetail(OutPrescriptionDto outPrescriptionDto) {
        OutPrescription prescription = requireTisane(outPrescriptionDto.getPrescriptionNo(), outPrescriptionDto.getTenantId());
        // toTisane returns one row per input, so index 0 is this prescription.
        return toTisane(Collections.singletonList(prescription)).get(0);
    }

    @Override
    public OutTisanePrescription queryPrescriptionTisaneSelectPrintDetail(OutPrescriptionDto prescription) {
        return queryPrescriptionTisaneSelectDetail(prescription);
    }

    @Override
    public List<OutTisanePrescription> queryPrescriptionTisaneSelectPrintDetailAll(OutPrescriptionDto outPrescriptionDto) {
        // A null list counts as empty and is refused.
        List<String> prescriptionNos = outPrescriptionDto.getPrescriptionNos() == null ? new ArrayList<>() : outPrescriptionDto.getPrescriptionNos();
        if (prescriptionNos.isEmpty()) {
            throw new BusinessException("500", "请选择要打印的处方");
        }
        // Duplicate numbers are printed once. Every number is validated, and one that is not a
        // normal decoction prescription aborts the whole call.
        return toTisane(prescriptionNos.stream().distinct()
                .map(prescriptionNo -> requireTisane(prescriptionNo, outPrescriptionDto.getTenantId())).collect(Collectors.toList()));
    }

    /**
     * Sends one decoction prescription, with its drugs and patient phone, to the decoction center
     * and records the push. Any reply other than code 200 throws BusinessException, and nothing is
     * recorded.
     */
    @Override
    public String pushPrescription(String prescription, Integer orgId) {
        OutPrescription outPrescription = requireTisane(prescription, orgId);
        OutTisanePrescription pushed = toTisane(Collections.singletonList(outPrescription)).get(0);
        String replyStr = HttpRequest.post(decoctionUrl + DECOCTION_PUSH_PATH)
                .header("Content-Type", "application/json")
                .body(JSON.toJSONString(pushed))
                .execute().body();
        JSONObject reply = JSONObject.parseObject(replyStr);
        if (reply == null || !"200".equals(reply.getString("code"))) {
            throw new BusinessException("500", "推送煎药中心失败：" + (reply == null ? replyStr : reply.getString("msg")));
        }
        JSONObject data = reply.getJSONObject("data");
        // A fresh entity carrying only the id and the push fields, so updateById writes just those
        // columns under MyBatis-Plus's default of skipping null fields.
        OutPrescription update = new OutPrescription();
        update.setId(outPrescription.getId());
        update.setPushStatus(PUSHED);
        update.setPushTime(new Date());
        // The receipt number is taken from the reply data when present.
        update.setPushReceiptNo(data == null ? null : data.getString("receiptNo"));
        outPrescriptionMapper.updateById(update);
        // Returns the reply data as JSON, or the raw reply when there is no data.
        return data == null ? replyStr : data.toJSONString();
    }

    @Override
    public ResponseData<QueryPrescriptionsVo> queryPrescriptionsByPatientId(PatientInfoDto patientInfoDto) {
        // Newest normal prescription of the patient, with the visit number optional; limit 1 is
        // appended as raw SQL.
        List<OutPrescription> prescriptions = outPrescriptionMapper.selectList(patientWrapper(patientInfoDto).last("limit 1"));
        if (prescriptions.isEmpty()) {
            return ResponseData.error("该患者暂无处方");
        }
        return ResponseData.success(toQueryPrescriptionsVo(prescriptions.get(0)));
    }

    @Override
    public DrugStatisticsVo queryDrugSell(String startDate,String endDate) {
        // Counts the paid prescriptions in the range and totals their drug quantities and amounts,
        // skipping null values. With no sales, both totals are zero.
        List<OutPrescription> sold = soldPrescriptions(startDate, endDate);
        List<OutPrescriptionDrug> drugs = drugsByPrescriptionNo(sold).values().stream().flatMap(List::stream).collect(Collectors.toList());
        DrugStatisticsVo vo = new DrugStatisticsVo();
        vo.setPrescriptionCount(sold.size());
        vo.setTotalQuantity(drugs.stream().map(OutPrescriptionDrug::getQuantity).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
        vo.setTotalAmount(drugs.stream().map(OutPrescriptionDrug::getTotalDrugAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
        return vo;
    }

    @Override
    public List<KeyValueQueryVo> purchaseMedicine(QueryDTO queryDTO) {
        // Sums the quantity per drug name over all sold drugs, then sorts by total, largest first.
        // A sold 2 and 3 and B sold 4 give A=5, then B=4. Ties come out in HashMap order.
        Map<String, BigDecimal> quantities = new HashMap<>();
        drugsByPrescriptionNo(soldPrescriptions(queryDTO.getStartDate(), queryDTO.getEndDate())).values().stream()
                .flatMap(List::stream)
                .forEach(d -> quantities.merge(d.getDrugName(), nullToZero(d.getQuantity()), BigDecimal::add));
        return quantities.entrySet().stream()
                .sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed())
                .map(e -> {
                    KeyValueQueryVo vo = new KeyValueQueryVo();
                    vo.setKey(e.getKey());
                    vo.setValue(e.getValue());
                    return vo;
                }).collect(Collectors.toList());
    }

    @Override
    public IPage<DrugDetailsVo> pageList(Page<DrugDetailsVo> page, QueryDTO queryDTO) {
        // Sold prescriptions keyed by number; on a duplicate number the first one is kept.
        Map<String, OutPrescription> sold = soldPrescriptions(queryDTO.getStartDate(), queryDTO.getEndDate()).stream()
                .collect(Collectors.toMap(OutPrescription::getPrescriptionNo, p -> p, (a, b) -> a));
        Page<DrugDetailsVo> result = new Page<>(page.getCurrent(), page.getSize(), 0);
        // When nothing was sold, an empty page is returned without running the drug query.
        if (sold.isEmpty()) {
            return result;
        }
        // Pages the drug rows of the sold prescriptions. Every row's number is a key of the map,
        // so the lookup below always finds its prescription.
        IPage<OutPrescriptionDrug> drugPage = outPrescriptionDrugMapper.selectPage(new Page<>(page.getCurrent(), page.getSize()),
                Wrappers.<OutPrescriptionDrug>lambdaQuery()
                        .in(OutPrescriptionDrug::getPrescriptionNo, sold.keySet())
                        .orderByDesc(OutPrescriptionDrug::getCreateTime, OutPrescriptionDrug::getId));
        result.setTotal(drugPage.getTotal());
        result.setRecords(drugPage.getRecords().stream().map(d -> {
            DrugDetailsVo vo = new DrugDetailsVo();
            BeanUtils.copyProperties(d, vo);
            OutPrescription prescription = sold.get(d.getPrescriptionNo());
            vo.setMainId(prescription.getMainId());
            vo.setOutpatientNo(prescription.getOutpatientNo());
            vo.setPatientId(prescription.getPatientId());
            vo.setPatientName(prescription.getPatientName());
            return vo;
        }).collect(Collectors.toList()));
        return result;
    }

    @Override
    public List<DrugPatientVo> selectPatientList(String mainId) {
        if (StringUtils.isBlank(mainId)) {
            return new ArrayList<>();
        }
        // All prescriptions of the group in id order. Their drugs are flattened in sort order, and
        // each drug row carries its prescription's patient and visit.
        List<OutPrescription> prescriptions = outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getMainId, mainId)
                .orderByAsc(OutPrescription::getId));
        Map<String, List<OutPrescriptionDrug>> drugs = drugsByPrescriptionNo(prescriptions);
        List<DrugPatientVo> result = new ArrayList<>();
        for (OutPrescription prescription : prescriptions) {
            for (OutPrescriptionDrug drug : drugs.getOrDefault(prescription.getPrescriptionNo(), new ArrayList<>())) {
                DrugPatientVo vo = new DrugPatientVo();
                BeanUtils.copyProperties(drug, vo);
                vo.setPatientId(prescription.getPatientId());
                vo.setPatientName(prescription.getPatientName());
                vo.setOutpatientNo(prescription.getOutpatientNo());
                result.add(vo);
            }
        }
        return result;
    }

    @Override
    public List<QueryPrescriptionsListVo> queryPrescriptionsList(PatientInfoDto patientInfoDto) {
        return withDrugs(outPrescriptionMapper.selectList(patientWrapper(patientInfoDto)), QueryPrescriptionsListVo::new, QueryPrescriptionsListVo::setDrugs);
    }

    @Override
    public List<QueryPrescriptionsListVo> queryPrescriptionsList2(PatientInfoDto patientInfoDto) {
        // Same patient filter, limited to online prescriptions that a pharmacist has passed.
        LambdaQueryWrapper<OutPrescription> wrapper = patientWrapper(patientInfoDto)
                .eq(OutPrescription::getOnlineFlag, FLAG_YES)
                .eq(OutPrescription::getPharmacistCheckStatus, PHARMACIST_CHECK_PASSED);
        return withDrugs(outPrescriptionMapper.selectList(wrapper), QueryPrescriptionsListVo::new, QueryPrescriptionsListVo::setDrugs);
    }

    @Override
    public List<WesternMedicinePrescriptionsVo>queryPrescriptionCheckList() {
        Integer tenantId = commonRequest.getTenant();
        // and() wraps the null-or-pending condition in parentheses, so the OR does not escape the
        // other conditions. Rows come oldest first, in the tenant from the request header.
        LambdaQueryWrapper<OutPrescription> wrapper = Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getOnlineFlag, FLAG_YES)
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .eq(tenantId != null, OutPrescription::getTenantId, tenantId)
                .and(w -> w.isNull(OutPrescription::getPharmacistCheckStatus).or().eq(OutPrescription::getPharmacistCheckStatus, PHARMACIST_CHECK_PENDING))
                .orderByAsc(OutPrescription::getCreateTime, OutPrescription::getId);
        return withDrugs(outPrescriptionMapper.selectList(wrapper), WesternMedicinePrescriptionsVo::new, WesternMedicinePrescriptionsVo::setDrugs);
    }

    @Override
    public ResponseData onlinePrescriptionCheck(OnlinePrescriptionCheckDto onlinePrescriptionCheckDto) {
        // The prescription is looked up in the tenant from the request header, and a missing
        // header drops the tenant condition. The pharmacist's identity also comes from the
        // headers.
        OutPrescription prescription = findPrescription(onlinePrescriptionCheckDto.getPrescriptionNo(), commonRequest.getTenant());
        if (prescription == null) {
            return ResponseData.error("线上处方不存在：" + onlinePrescriptionCheckDto.getPrescriptionNo());
        }
        outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(OutPrescription::getPharmacistCheckStatus, onlinePrescriptionCheckDto.getCheckStatus())
                .set(OutPrescription::getPharmacistCheckOpinion, onlinePrescriptionCheckDto.getCheckOpinion())
                .set(OutPrescription::getPharmacistId, commonRequest.getUserId())
                .set(OutPrescription::getPharmacistName, commonRequest.getUserName())
                .set(OutPrescription::getPharmacistCheckTime, new Date())
                .eq(OutPrescription::getId, prescription.getId()));
        return ResponseData.success();
    }

    @Override
    public ResponseData queryPrescriptionInfo(String jskfNo) {
        return queryPrescriptionsByJSKFNo(jskfNo);
    }

    @Override
    public int updatePrescription(NetPrescriptionDto netPrescriptionDto) {
        // A blank number updates nothing and returns 0.
        if (StringUtils.isBlank(netPrescriptionDto.getPrescriptionNo())) {
            return 0;
        }
        // Only the fields that are given are overwritten. The check time is always set, and there
        // is no tenant condition.
        return outPrescriptionMapper.update(null, Wrappers.<OutPrescription>lambdaUpdate()
                .set(netPrescriptionDto.getPharmacistCheckStatus() != null, OutPrescription::getPharmacistCheckStatus, netPrescriptionDto.getPharmacistCheckStatus())
                .set(netPrescriptionDto.getPharmacistCheckOpinion() != null, OutPrescription::getPharmacistCheckOpinion, netPrescriptionDto.getPharmacistCheckOpinion())
                .set(netPrescriptionDto.getPharmacistId() != null, OutPrescription::getPharmacistId, netPrescriptionDto.getPharmacistId())
                .set(netPrescriptionDto.getPharmacistName() != null, OutPrescription::getPharmacistName, netPrescriptionDto.getPharmacistName())
                .set(OutPrescription::getPharmacistCheckTime, new Date())
                .eq(OutPrescription::getPrescriptionNo, netPrescriptionDto.getPrescriptionNo()));
    }

    @Override
    public List<QueryPrescriptionsListVo> queryPrescriptionsByDoctorId(PrescriptionsDTO txhospitalPrescription) {
        // The doctor id comes from the request or else from the user-id header; when both are
        // missing, a BusinessException is thrown.
        Integer doctorId = txhospitalPrescription.getDoctorId() != null ? txhospitalPrescription.getDoctorId() : commonRequest.getUserId();
        if (doctorId == null) {
            throw new BusinessException("500", "医生id不能为空");
        }
        LambdaQueryWrapper<OutPrescription> wrapper = Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getDoctorId, doctorId)
                .eq(OutPrescription::getOnlineFlag, FLAG_YES)
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId);
        return withDrugs(outPrescriptionMapper.selectList(wrapper), QueryPrescriptionsListVo::new, QueryPrescriptionsListVo::setDrugs);
    }

    /**
     * Base filter for decoction lists: decoction flag yes, normal status, tenant when given,
     * newest first.
     */
    private LambdaQueryWrapper<OutPrescription> tisaneWrapper(OutPrescriptionDto dto) {
        return Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getDecoctionFlag, FLAG_YES)
                .eq(dto.getTenantId() != null, OutPrescription::getTenantId, dto.getTenantId())
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId);
    }

    /**
     * Throws BusinessException unless the number names a normal decoction prescription in the
     * tenant, or in any tenant when the tenant is null.
     */
    private OutPrescription requireTisane(String prescriptionNo, Integer tenantId) {
        OutPrescription prescription = findPrescription(prescriptionNo, tenantId);
        if (prescription == null || !Integer.valueOf(FLAG_YES).equals(prescription.getDecoctionFlag())
                || !OutpatientDataStatusEnum.NORMAL.getValue().equals(prescription.getStatus())) {
            throw new BusinessException("500", "煎药处方不存在：" + prescriptionNo);
        }
        return prescription;
    }

    /**
     * Keeps the page number, size and total of the prescription page while converting its rows.
     */
    private IPage<OutTisanePrescription> toTisanePage(IPage<OutPrescription> page) {
        Page<OutTisanePrescription> result = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        result.setRecords(toTisane(page.getRecords()));
        return result;
    }

    /**
     * Adds the drug count and patient phone to each row. Phones come from one batch patient query,
     * and rows with no patient or an unknown patient get null.
     */
    private List<OutTisanePrescription> toTisane(List<OutPrescription> prescriptions) {
        List<OutTisanePrescription> rows = withDrugs(prescriptions, OutTisanePrescription::new, OutTisanePrescription::setDrugs);
        Set<Integer> patientIds = prescriptions.stream().map(OutPrescription::getPatientId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Integer, String> tels = new HashMap<>();
        if (!patientIds.isEmpty()) {
            patientMapper.selectBatchIds(patientIds).forEach(p -> tels.put(p.getId(), p.getTel()));
        }
        rows.forEach(row -> {
            row.setDrugCount(row.getDrugs().size());
            row.setPatientTel(tels.get(row.getPatientId()));
        });
        return rows;
    }

    /**
     * Copies each prescription into a new row of the target type by matching property names and
     * attaches its drugs, using one drug query for the whole list. Rows keep the prescriptions'
     * order, and a prescription without drugs gets an empty list.
     */
    private <T> List<T> withDrugs(List<OutPrescription> prescriptions, Supplier<T> factory, BiConsumer<T, List<OutPrescriptionDrug>> drugSetter) {
        Map<String, List<OutPrescriptionDrug>> drugs = drugsByPrescriptionNo(prescriptions);
        List<T> rows = new ArrayList<>();
        for (OutPrescription prescription : prescriptions) {
            T row = factory.get();
            BeanUtils.copyProperties(prescription, row);
            drugSetter.accept(row, drugs.getOrDefault(prescription.getPrescriptionNo(), new ArrayList<>()));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Groups drug rows by prescription number from a single IN query, and each group keeps the
     * sort-then-id order. An empty or all-null number list returns an empty map without querying.
     */
    private Map<String, List<OutPrescriptionDrug>> drugsByPrescriptionNo(List<OutPrescription> prescriptions) {
        List<String> prescriptionNos = prescriptions.stream().map(OutPrescription::getPrescriptionNo).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (prescriptionNos.isEmpty()) {
            return new HashMap<>();
        }
        return outPrescriptionDrugMapper.selectList(Wrappers.<OutPrescriptionDrug>lambdaQuery()
                        .in(OutPrescriptionDrug::getPrescriptionNo, prescriptionNos)
                        .orderByAsc(OutPrescriptionDrug::getSort, OutPrescriptionDrug::getId))
                .stream().collect(Collectors.groupingBy(OutPrescriptionDrug::getPrescriptionNo));
    }

    /**
     * Normal prescriptions of the patient, optionally of one visit, newest first.
     */
    private LambdaQueryWrapper<OutPrescription> patientWrapper(PatientInfoDto dto) {
        return Wrappers.<OutPrescription>lambdaQuery()
                .eq(OutPrescription::getPatientId, dto.getPatientId())
                .eq(OutPrescription::getStatus, OutpatientDataStatusEnum.NORMAL.getValue())
                .eq(StringUtils.isNotBlank(dto.getOutpatientNo()), OutPrescription::getOutpatientNo, dto.getOutpatientNo())
                .orderByDesc(OutPrescription::getCreateTime, OutPrescription::getId);
    }

    /**
     * Prescriptions with a live, paid order, in the header's tenant when set, created within the
     * optional date range. A day-only bound covers that whole day through startOfDay and endOfDay.
     */
    private List<OutPrescription> soldPrescriptions(String startDate, String endDate) {
        Integer tenantId = commonRequest.getTenant();
        return outPrescriptionMapper.selectList(Wrappers.<OutPrescription>lambdaQuery()
                .eq(tenantId != null, OutPrescription::getTenantId, tenantId)
                .apply(PAID_PRESCRIPTION_NOS, OutpatientDataStatusEnum.NORMAL.getValue(), PaymentStatusEnum.PAYMENT_COMPLETED.getValue())
                .ge(StringUtils.isNotBlank(startDate), OutPrescription::getCreateTime, startOfDay(startDate))
                .le(StringUtils.isNotBlank(endDate), OutPrescription::getCreateTime, endOfDay(endDate)));
    }
}
