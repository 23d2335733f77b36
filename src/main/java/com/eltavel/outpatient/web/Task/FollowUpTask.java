/*
 * Runs two background jobs for an outpatient follow-up service. The first assigns patients whose
 * id exceeds the highest id already assigned to customer-service users, round robin. The second is
 * a daily pass that turns drug-dispensing records into follow-up tasks. Both entry points first
 * compare this host's address with the configured hostIp and stop on a mismatch. Assignment reads
 * its user ids from a system parameter fetched over Feign and saves rows in chunks built by
 * splitIntoFixedSizeLists. Task generation has checkByLast fill a list that createTask then
 * inserts in one mapper call; checkByTotal applies a similar date rule but keeps the first
 * matching drug per patient.
 */
package com.eltavel.outpatient.web.Task;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.SysParamVo;
import com.eltavel.outpatient.api.vo.TaskByDispense;
import com.eltavel.outpatient.api.vo.TaskByDrugVo;
import com.eltavel.outpatient.api.vo.TaskByPatientVo;
import com.eltavel.outpatient.data.repository.OutCustomerServiceSettingsMapper;
import com.eltavel.outpatient.data.repository.OutFollowUpTasksMapper;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.feign.SysServiceFeign;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Scheduled job class; every entry point returns early unless this host's address equals the
 * address set by followUpTask.hostIp, so only one instance in a cluster writes tasks or assignments.
 */
@Component
public class FollowUpTask {
    private static final Logger log = LoggerFactory.getLogger(FollowUpTask.class);

    @Autowired
    private OutFollowUpTasksMapper tasksMapper;
    @Autowired
    private OutCustomerServiceSettingsMapper customerServiceSettingsMapper;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private SysServiceFeign sysServiceFeign;
    @Autowired
    private CommonRequest commonRequest;
    /**
     * Compared by string equality with InetAddress.getLocalHost().getHostAddress(), so it must be
     * written in that same textual form, such as a dotted IPv4 address; a hostname set here never
     * matches.
     */
    @Value("${followUpTask.hostIp}")
    private String hostIp;

    public void allocationPatient() {
        log.info("=========================开始分配患者给客服========================");
        String localHostIp = getLocalHostIp();
        if (!hostIp.equals(localHostIp)) {
            log.info("服务ip不对，ip地址============>{}", localHostIp);
            return;
        }
        // One timestamp taken before the loop is shared by every row saved in this run.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = format.format(new Date());
        String maxPatientId = customerServiceSettingsMapper.queryMaxPatientId();
        ResponseData<SysParamVo> allocationPatient = sysServiceFeign.sysParamSelectByName2("allocationPatient", 1);
        String value = allocationPatient.getData().getValue();
        if (StringUtils.isBlank(value)) {
            return;
        }
        // Only patients with an id above the highest id already in the settings table are fetched,
        // so patients saved by an earlier run are not assigned again.
        List<PatientEntity> patientList = patientMapper.selectList(Wrappers.<PatientEntity>lambdaQuery()
                .gt(PatientEntity::getId, maxPatientId));
        String[] split = value.split(",");
        List<OutCustomerServiceSettingsEntity> saveList=new ArrayList<>();
        for (int i = 0; i < patientList.size(); i++) {
            OutCustomerServiceSettingsEntity param = new OutCustomerServiceSettingsEntity();
            PatientEntity patient = patientList.get(i);
            // Round robin over the configured ids, restarting at the first id on every run: with
            // the value "7,9" and five patients, the users are 7, 9, 7, 9, 7. Each entry must
            // parse as an int, or parseInt throws before anything is saved.
            String userIdStr = split[i % split.length];
            param.setUserId(Integer.parseInt(userIdStr));
            param.setPatientId(patient.getId());
            // The change record starts out holding only the assigned user id.
            param.setChangeRecord(userIdStr);
            param.setUpdateTime(timeStr);
            param.setTenantId(1);
            param.setEnable(1);
            param.setSwitchs(1);
            saveList.add(param);
            System.out.println("userId===============>"+userIdStr);
        }
        // Rows reach batchSave at most 1000 at a time, so 2500 patients become three calls of
        // 1000, 1000 and 500 rows.
        List<List<OutCustomerServiceSettingsEntity>> lists = splitIntoFixedSizeLists(saveList, 1000);
        for (int i = 0; i < lists.size(); i++) {
            // A failing chunk is logged with its cause and ends the run, so no patient with a
            // greater id is saved and the next run picks the failed patients up again.
            try {
                customerServiceSettingsMapper.batchSave(lists.get(i));
            } catch (Exception e) {
                log.error("在分配第{}组客服时报错，总共{}组客服", i,lists.size(), e);
                break;
            }
        }
        log.info("=========================分配客服结束========================");

    }

    /**
     * Returns consecutive slices of at most chunkSize elements, and only the last slice can be
     * shorter. A null or empty source, or a chunkSize of zero or less, gives an empty list. Each
     * slice is copied into a new ArrayList, so the chunks do not depend on the source list after
     * this returns.
     */
    public static <T> List<List<T>> splitIntoFixedSizeLists(List<T> sourceList, int chunkSize) {
        if (CollectionUtils.isEmpty(sourceList) || chunkSize <= 0) {
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<>();
        int totalSize = sourceList.size();

        for (int i = 0; i < totalSize; i += chunkSize) {
            // 确定当前子列表的结束索引
            List<T> subList = sourceList.subList(i, Math.min(i + chunkSize, totalSize));
            result.add(new ArrayList<>(subList));
        }

        return result;
    }

    //定时生成
    @Scheduled(cron = "0 0 2 * * ?")
    public void createTask() throws ParseException {
        // The cron expression above fires at 02:00:00 every day, in the server's default time
        // zone.
        System.out.println("============================================================开始生成任务");
        log.info("=========================FollowUpTask开始生成任务========================");
        String localHostIp = getLocalHostIp();
        if (!hostIp.equals(localHostIp)) {
            log.info("服务ip不对，ip地址============>{}", localHostIp);
            return;
        }
        // checkByLast appends into this list; when it stays empty, the mapper insert is skipped
        // entirely.
        List<OutFollowUpTasksEntity> list = new ArrayList<>();
        checkByLast(list);
        if (list.size() > 0) {
            tasksMapper.createTask(list);
        }
        log.info("=========================FollowUpTask结束生成任务========================");

    }

    /**
     * Any lookup failure is rethrown as BusinessException carrying the cause's message, so the
     * caller stops before the host comparison rather than comparing against no address.
     */
    private String getLocalHostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            throw new BusinessException("定时生成复诊回访任务时，获取本地IP异常：" + e.getMessage());
        }
    }

    /**
     * Builds at most one task per patient from queryDispenseDateByTaskLast: the task belongs to
     * the drug with the most chained medication days. It is kept only when today falls exactly
     * beforeEnd days before, or afterEnd days after, that drug's follow-up date.
     */
    private void checkByLast(List<OutFollowUpTasksEntity> list) throws ParseException {
        Integer tenant = 1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today and parsing it back gives midnight of the current day, so the day
        // arithmetic below lines up with dates parsed from yyyy-MM-dd strings.
        String timeStr = format.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date nowDay = format.parse(timeStr);
        List<TaskByPatientVo> taskByPatientVos = tasksMapper.queryDispenseDateByTaskLast();
        //根据数据规则生成任务
        for (TaskByPatientVo taskByPatientVo : taskByPatientVos) {
            Integer userId = null;
            Integer patientId = null;
            Integer beforeEnd = taskByPatientVo.getBeforeEnd();
            Integer afterEnd = taskByPatientVo.getAfterEnd();
            Integer afterEndOver = taskByPatientVo.getAfterEndOver();
            // A single entity per patient; every drug that beats the medication days it already
            // holds overwrites it.
            OutFollowUpTasksEntity entity = new OutFollowUpTasksEntity();
            for (TaskByDrugVo drugVo : taskByPatientVo.getDrugVos()) {
                List<TaskByDispense> dispenseList = drugVo.getDispenseList();
                String dispenseDate=null;
                String followUpDate=null;
                Integer medicationDays =0;
                String opdId =null;
                String outpatientNo =null;
                String remark =null;
                // Chains the dispense records of one drug: the first record sets the start, and
                // each later one extends it. Example: a first record of 30 days, then a record
                // dispensed on day D with 14 days, gives 44 days and a follow-up date of D plus
                // 44.
                for (int i = 0; i < dispenseList.size(); i++) {
                    TaskByDispense taskByDispense = dispenseList.get(i);
                     opdId = taskByDispense.getOpdId();
                     outpatientNo = taskByDispense.getOutpatientNo();
                    String voDispenseDateTime = taskByDispense.getDispenseDateTime();
                    String voFollowUpDate = taskByDispense.getFollowUpDate();
                    if (dispenseDate == null) {
                        dispenseDate = voDispenseDateTime;
                        medicationDays += taskByDispense.getMedicationDays();
                        // Keeps the first 10 characters, the yyyy-MM-dd part of the stored value.
                        followUpDate = voFollowUpDate.substring(0, 10);
                    } else {
                        // SimpleDateFormat.parse reads the leading yyyy-MM-dd and ignores any
                        // trailing time, so datetime strings are compared by day.
                        long dspenseDateL = format.parse(dispenseDate).getTime();
                        long followUpDateL = format.parse(voFollowUpDate).getTime();
                        // Chaining stops at the first record whose follow-up date is earlier than
                        // the previous record's dispense day. Later records of this drug are then
                        // ignored, even ones that would chain.
                        if (dspenseDateL > followUpDateL) {
                            break;
                        }
                        medicationDays += taskByDispense.getMedicationDays();
                        dispenseDate = voDispenseDateTime;
                        calendar.setTime(format.parse(voDispenseDateTime));
                        calendar.add(Calendar.DATE, medicationDays);
                        followUpDate = format.format(calendar.getTime());
                        // Here i+1 counts the records chained so far, including the first.
                        remark="此药有"+(i+1)+"条数据在用药时间结束前再次购药，已根据用药天数内重合的时间累加计算用药结束时间";
                    }
                }
                //回访判断
                if (medicationDays > entity.getMedicationDays()){
                    // Reached only when this drug's days strictly exceed those already held, so on
                    // a tie the earlier drug keeps the task.
                    Integer type=null;
                    userId = taskByPatientVo.getUserId();
                    patientId = taskByPatientVo.getPatientId();
                    // Resets the follow type left by an earlier drug, so the task survives only if
                    // the drug now held yields a type itself.
                    entity.setFollowType(type);
                    entity.setCreateTime(timeStr);
                    entity.setStatus(1);
                    entity.setUserId(userId);
                    entity.setPatientId(patientId);
                    entity.setTenantId(tenant);
                    entity.setDrugName(drugVo.getDrugName());
                    entity.setOpdId(opdId);
                    entity.setOutpatientNo(outpatientNo);
                    entity.setFollowUpDate(followUpDate);
                    entity.setMedicationDays(medicationDays);
                    entity.setRemark(remark);
                    if (StringUtils.isNotBlank(followUpDate)) {
                        calendar.setTime(format.parse(followUpDate));
                        Date followUpDateTime = calendar.getTime();
                        // The diff computed next is zero or negative when today is on or after the
                        // follow-up date minus afterEndOver days; only then is a type tested.
                        calendar.add(Calendar.DATE, -afterEndOver);
                        long diff = calendar.getTime().getTime() - nowDay.getTime();
                        //负数和0
                        if (diff <= 0) {
                            // Type 1 means the follow-up date is exactly beforeEnd days after
                            // today, and type 2 means it was exactly afterEnd days before today.
                            // If both hold, as with beforeEnd and afterEnd both 0, type 2 wins
                            // because it is tested last. Example: beforeEnd 3, afterEndOver 30 and
                            // a follow-up date three days ahead give type 1, since that date minus
                            // 30 days has already passed.
                            calendar.setTime(nowDay);
                            calendar.add(Calendar.DATE, beforeEnd);
                            if ((calendar.getTime().getTime() - followUpDateTime.getTime()) == 0) {
                                type = 1;
                            }
                            calendar.setTime(nowDay);
                            calendar.add(Calendar.DATE, -afterEnd);
                            if ((calendar.getTime().getTime() - followUpDateTime.getTime()) == 0) {
                                type = 2;
                            }
                            if (type != null) {
                                entity.setFollowType(type);
                            }
                        }
                    }
                }
            }
            // A patient whose held drug produced no type gets no task.
            if (entity.getFollowType() != null) {
                list.add(entity);
            }
        }
    }

    /**
     * Applies the same chaining and date test as checkByLast to queryDispenseDateByTask. It builds
     * a new task for the first drug in a patient's list that yields a type, then moves on to the
     * next patient.
     */
    private void checkByTotal(List<OutFollowUpTasksEntity> list) throws ParseException {
        Integer tenant = 1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = format.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date nowDay = format.parse(timeStr);
        List<TaskByPatientVo> taskByPatientVos = tasksMapper.queryDispenseDateByTask();
        //根据数据规则生成任务
        for (TaskByPatientVo taskByPatientVo : taskByPatientVos) {
            Integer userId = null;
            Integer patientId = null;
            Integer beforeEnd = taskByPatientVo.getBeforeEnd();
            Integer afterEnd = taskByPatientVo.getAfterEnd();
            Integer afterEndOver = taskByPatientVo.getAfterEndOver();
            for (TaskByDrugVo drugVo : taskByPatientVo.getDrugVos()) {
                List<TaskByDispense> dispenseList = drugVo.getDispenseList();
                String dispenseDate=null;
                String followUpDate=null;
                Integer medicationDays =0;
                String opdId =null;
                String outpatientNo =null;
                String remark =null;
                for (int i = 0; i < dispenseList.size(); i++) {
                    TaskByDispense taskByDispense = dispenseList.get(i);
                    opdId = taskByDispense.getOpdId();
                    outpatientNo = taskByDispense.getOutpatientNo();
                    String voDispenseDateTime = taskByDispense.getDispenseDateTime();
                    String voFollowUpDate = taskByDispense.getFollowUpDate();
                    // Unlike checkByLast, this branch adds none of the first record's days.
                    // medicationDays and the chained follow-up date therefore count only later
                    // records: 30 days, then 14 days dispensed on day D, gives day D plus 14.
                    if (dispenseDate == null) {
                        dispenseDate = voDispenseDateTime;
                        followUpDate = voFollowUpDate.substring(0, 10);
                    } else {
                        long dspenseDateL = format.parse(dispenseDate).getTime();
                        long followUpDateL = format.parse(voFollowUpDate).getTime();
                        if (dspenseDateL > followUpDateL) {
                            break;
                        }
                        medicationDays += taskByDispense.getMedicationDays();
                        dispenseDate = voDispenseDateTime;
                        calendar.setTime(format.parse(voDispenseDateTime));
                        calendar.add(Calendar.DATE, medicationDays);
                        followUpDate = format.format(calendar.getTime());
                        remark="此药有"+(i+1)+"条数据在用药时间结束前再次购药，已根据用药天数内重合的时间累加计算用药结束时间";
                    }
                }
                //回访判断
                if (StringUtils.isNotBlank(followUpDate)) {
                    calendar.setTime(format.parse(followUpDate));
                    Date followUpDateTime = calendar.getTime();
                    calendar.add(Calendar.DATE, -afterEndOver);
                    long diff = calendar.getTime().getTime() - nowDay.getTime();
                    //负数和0
                    if (diff <= 0) {
                        // A matching type is needed before any entity is created, so drugs that
                        // fail the test leave nothing behind.
                        Integer type=null;
                        calendar.setTime(nowDay);
                        calendar.add(Calendar.DATE, beforeEnd);
                        if ((calendar.getTime().getTime() - followUpDateTime.getTime()) == 0) {
                            type = 1;
                        }
                        calendar.setTime(nowDay);
                        calendar.add(Calendar.DATE, -afterEnd);
                        if ((calendar.getTime().getTime() - followUpDateTime.getTime()) == 0) {
                            type = 2;
                        }
                        if (type != null) {
                            userId = taskByPatientVo.getUserId();
                            patientId = taskByPatientVo.getPatientId();
                            OutFollowUpTasksEntity entity = new OutFollowUpTasksEntity();
                            entity.setFollowType(type);
                            entity.setCreateTime(timeStr);
                            entity.setStatus(1);
                            entity.setUserId(userId);
                            entity.setPatientId(patientId);
                            entity.setTenantId(tenant);
                            entity.setDrugName(drugVo.getDrugName());
                            entity.setOpdId(opdId);
                            entity.setOutpatientNo(outpatientNo);
                            entity.setFollowUpDate(followUpDate);
                            // A drug with a single record has no remark, so the field is left
                            // unset.
                            if(StringUtils.isNotBlank(remark)){
                                entity.setRemark(remark);
                            }
                            list.add(entity);
                            // Leaves the drug loop, so each patient gets at most one task from
                            // this method.
                            break;
                        }
                    }
                }
            }
        }

    }

}
