/*
 * Serves outpatient follow-up (回访) work over HTTP. Two upload endpoints read patient and purchase
 * rows from Excel with Apache POI, and the query endpoints build follow-up dates from dispensing
 * history. queryMyPatient, checkByLast and checkByTotal share one date pattern. Per patient and
 * per drug, dispense records are chained while the chain's latest dispense date is not after the
 * next record's follow-up date, which gives a follow-up date. That date is then compared with
 * today using the patient's beforeEnd, afterEnd and afterEndOver day offsets. Dates are handled as
 * yyyy-MM-dd local midnights, so day arithmetic and equality checks line up. Data access goes
 * through MyBatis-Plus mappers and services, and paging uses PageHelper.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.excel.TestExcel;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.model.OutFollowUpTasksVo;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.EasyExcelUtil;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.api.vo.SysParamVo;
import com.eltavel.outpatient.api.vo.TaskByDispense;
import com.eltavel.outpatient.api.vo.TaskByDrugVo;
import com.eltavel.outpatient.api.vo.TaskByPatientVo;
import com.eltavel.outpatient.data.repository.OutCustomerServiceSettingsMapper;
import com.eltavel.outpatient.data.repository.OutFollowUpTasksMapper;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.feign.SysServiceFeign;
import com.eltavel.outpatient.web.mvc.utils.CommonRequest;
import com.eltavel.outpatient.web.service.OutFollowUpTasksService;
import com.eltavel.outpatient.web.service.PatientService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 回访任务
 */

@RestController
public class OutFollowUpTasksController {

    /**
     * Service for stored follow-up tasks; the listing, detail and update endpoints delegate to it.
     */
    @Autowired
    private OutFollowUpTasksService outFollowUpTasksService;
    /**
     * Mapper with the custom dispensing and task queries that the date calculations and the Excel
     * export read from.
     */
    @Autowired
    private OutFollowUpTasksMapper tasksMapper;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private PatientService patientService;
    @Autowired
    private CommonRequest commonRequest;
    @Autowired
    private OutCustomerServiceSettingsMapper customerServiceSettingsMapper;
    /**
     * Remote client used here only to read the allocationPatient system parameter.
     */
    @Autowired
    private SysServiceFeign sysServiceFeign;
    /**
     * 方法描述 读取导入患者Excel文件
     */
    @PostMapping("/import")
    public void importPatient(@RequestPart("file") MultipartFile file, HttpServletResponse response) throws IOException {
        // The XSSFWorkbook constructor reads the whole stream into memory, so the upload stream
        // can be closed right after.
        InputStream inputStream = file.getInputStream();
        XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
        inputStream.close();
        XSSFSheet sheet = workbook.getSheetAt(0);
        // Card number to patient name, filled from every sheet.
        Map<String, String> param = new HashMap<>();

        // Every sheet is scanned, and the count guard skips only the first row of each sheet as a
        // header.
        for (Sheet rows : workbook) {
            Integer count = 0;
            for (Row row : rows) {
                if (count < 1) {
                    count++;
                    continue;
                } else {
                    // Cells are zero-based, so name and card number are the fourth and fifth
                    // columns; getStringCellValue needs text cells, so a card number stored as a
                    // number makes POI throw and ends the import.
                    String patientName = row.getCell(3).getStringCellValue();//姓名
                    String cardNo = row.getCell(4).getStringCellValue();//卡号
                    // When a card number repeats, the first name seen is kept, across all sheets.
                    if(!param.containsKey(cardNo)){
                        param.put(cardNo,patientName);
                    }
                }
            }
        }
        List<PatientEntity> patientList = new ArrayList<>();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            //TODO 过滤非二代身份证，封装患者数据
            if(key.length()!=18){
                // Values that are not exactly 18 characters are skipped, so getGender and
                // getBirthDate only ever get full-length numbers.
                continue;
            }
            //查出是否已存在，已存在时更新年龄数据
            Integer matchCount = patientMapper.selectCount(Wrappers.<PatientEntity>lambdaQuery()
                    .eq(PatientEntity::getTenantId, 1)
                    .eq(PatientEntity::getCardNo, key));
            // Only a card number matching exactly one patient row in tenant 1 is refreshed; zero
            // or several matches leave it out of patientList.
            if(matchCount==1){
                PatientEntity patient=new PatientEntity();
                patient.setCardNo(key);
                patient.setName(value);
                patient.setTenantId(1);
                patient.setCardType("1");
                // Age, birthday and sex are all derived from the card number itself, so the sheet
                // needs only name and number.
                int age = calculateAge(key);
                patient.setAge(age);
                String birthDate = getBirthDate(key);
                patient.setBirthday(birthDate);
                Integer gender = getGender(key);
                patient.setSex(gender+"");
                patient.setRemark("23年无档案患者");
                // The update is keyed by tenant and card number because the built entity carries
                // no id.
                patientMapper.update(patient, Wrappers.<PatientEntity>lambdaUpdate()
                        .eq(PatientEntity::getTenantId, 1)
                        .eq(PatientEntity::getCardNo, key));
                patientList.add(patient);
            }
        }
        // The refreshed entities are handed on as one batch; when nothing matched, the list passed
        // is empty.
        patientService.insertImport(patientList);
    }
    /**
     * Returns 1 or 2 from the seventeenth character of an 18-character card number. Example: a '7'
     * there gives 1 and a '4' gives 2; null or any other length throws IllegalArgumentException.
     */
    public static Integer getGender(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            throw new IllegalArgumentException("Invalid ID card number. It should be 18 characters long.");
        }
        char genderChar = idCard.charAt(16); // 性别位在第17位
        int genderDigit = Character.getNumericValue(genderChar);
        return (genderDigit % 2 == 0)? 2 : 1; // 偶数为女性，奇数为男性
    }
    /**
     * Computes full years of age from the birth digits in the card number, measured against the
     * current moment.
     */
    public static int calculateAge(String idCard) {
        String birthDateStr = getBirthDate(idCard);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date birthDate = null;
        try {
            birthDate = format.parse(birthDateStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        Date currentDate = getCurrentDate();
        // Date.getYear gives year minus 1900 for both dates, so this is the plain calendar-year
        // gap. Example: born in June and now in March, with years 34 apart, this starts at 34.
        int age = currentDate.getYear() - birthDate.getYear();
        Calendar birthdayThisYear = Calendar.getInstance();
        birthdayThisYear.setTime(birthDate);
        // Adding the gap to the birth date gives this year's birthday; if now is still before it,
        // one year is taken off, so the example ends at 33.
        birthdayThisYear.add(Calendar.YEAR, age);
        if (currentDate.before(birthdayThisYear.getTime())) {
            age--; // 如果当前日期在今年生日之前，则年龄减一
        }
        return age;
    }

    // --- 工具方法 --- //

    /**
     * 从身份证号提取出生日期
     * @param idCard 18 位身份证号码
     * @return 出生日期（yyyyMMdd格式）
     */
    public static String getBirthDate(String idCard)  {
        System.out.println(idCard);
        // Indexes 6 to 13 hold the eight birth digits, since the substring end is exclusive; the
        // input must have at least 14 characters or substring throws.
        String birthDate = idCard.substring(6, 14); // 出生日期位于第 7 到 14 位
        return birthDate;

    }

    /**
     * 获取当前日期
     * @return 当前日期
     */
    public static Date getCurrentDate() {
        // Returns the current date and time, not truncated to midnight, unlike the nowDay values
        // in the follow-up methods.
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }
    /**
     * 方法描述 读取上传的Excel，按购药日期匹配患者并导出
     */
    @PostMapping("/export2")
    public void export2(@RequestPart("file") MultipartFile file, HttpServletResponse response) throws IOException {
        InputStream inputStream = file.getInputStream();
        XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
        inputStream.close();
        XSSFSheet sheet = workbook.getSheetAt(0);
        // Purchase times are reduced to yyyy-MM-dd strings, so all purchases on one day fall under
        // one key whatever their time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Maps each purchase day to the names bought that day, duplicates included.
        HashMap<String, List<String>> paramMap = new HashMap<>();

        // 跳过第一个工作表
        int c=0;
        // Unlike importPatient, the first sheet is skipped entirely; in each later sheet the first
        // row is a header.
        for (Sheet rows : workbook) {
            if(c==0){
                c++;
                continue;
            }else{
                Integer count = 0;
                for (Row row : rows) {
                    if (count < 1) {
                        count++;
                        continue;
                    } else {
                        // Column 0 must hold a date or numeric cell, since getDateCellValue throws
                        // on a text cell; a blank cell yields null and is handled below.
                        Date drugTime = row.getCell(0).getDateCellValue();
                        String patientName="";
                        // A name cell that is missing or not text skips the row instead of failing
                        // the whole export.
                        try {
                            patientName = row.getCell(1).getStringCellValue();//姓名
                        }catch (Exception e){
                            continue;
                        }
                        System.out.println(patientName);
                        if(drugTime==null){
                            continue;
                        }
                        String drugTimeStr =simpleDateFormat.format(drugTime);
                        // Cuts the name at the first full-width opening parenthesis to drop a
                        // bracketed note; "AB（x）" becomes "AB", and a name without one is kept
                        // whole.
                        patientName = patientName.substring(0, patientName.indexOf("（") == -1 ? patientName.length() : patientName.indexOf("（"));

                        // A known day gets the name appended; a new day gets a fresh one-element
                        // list.
                        if(paramMap.containsKey(drugTimeStr)){
                            List<String> strings = paramMap.get(drugTimeStr);
                            strings.add(patientName);
                            continue;
                        }else{
                            List<String> strings =new ArrayList<>();
                            strings.add(patientName);
                            paramMap.put(drugTimeStr,strings);
                        }
                    }
                }
            }
        }
        List<TestExcel> dataList = new ArrayList<>();
        // Collects per day the names that the query did not return.
        Map<String, List<String>> checkMap = new HashMap<>();
        for (String key : paramMap.keySet()) {
            List<String> strings = paramMap.get(key);
            Map<String, Object> param = new HashMap<>();
            param.put("drugTime",key);
            param.put("patientNames",strings);
            // Each day is queried on its own with its name list; the matching and the TestExcel
            // row contents come from the mapper's SQL.
            List<TestExcel> testExcels = tasksMapper.export2(param);
            dataList.addAll(testExcels);
            // Missing names are looked for only when fewer rows came back than names were sent.
            if (testExcels.size() < strings.size()) {
                // 提取testExcels中所有的name
                List<String> collect = testExcels.stream().map(TestExcel::getName).collect(Collectors.toList());
                // 找出strings中不在collect中的元素
                for (String string : strings) {
                    // contains uses equals, so a name counts as found only if it matches a
                    // returned name exactly after the parenthesis trimming.
                    if (!collect.contains(string)) {
                        if(checkMap.containsKey(key)){
                            List<String> names = checkMap.get(key);
                            names.add(string);
                            continue;
                        }else{
                            List<String> names=new ArrayList<>();
                            names.add(string);
                            checkMap.put(key,names);
                        }
                    }
                }
            }
        }
        // 手动制定excel表格的名称
        // 发送响应流方法
        EasyExcelUtil.exportExcelMerge2(response, "腹透", "腹透", dataList, TestExcel.class);
    }
    /**
     * 方法描述 我的患者
     */
    @PostMapping("/out/follow/up/tasks/queryMyPatient")
    public ResponseData<PageInfo<OutCustomerServiceSettingsEntity>> queryMyPatient(@RequestBody @Valid OutFollowUpTasksEntity outFollowUpTasksEntity) throws ParseException {
        Integer userId = commonRequest.getUserId();
        // PageHelper pages only the next MyBatis query, so the page limit hits
        // queryMyPatientDetail; the dispensing query is then narrowed by that page's patient ids
        // instead.
        PageHelper.startPage(outFollowUpTasksEntity.getCurrent(),outFollowUpTasksEntity.getSize());
        List<OutCustomerServiceSettingsEntity> detailList = tasksMapper.queryMyPatientDetail(userId);
        List<Integer> patientIds = detailList.stream().map(OutCustomerServiceSettingsEntity::getPatientId).collect(Collectors.toList());
        List <TaskByPatientVo> taskByPatientVos = tasksMapper.queryDispenseDateByPatientId(patientIds);

        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        // Formatting and re-parsing today strips the time, leaving local midnight; every date
        // below is also parsed from yyyy-MM-dd, so differences are whole days.
        Date nowDay = simpleDateFormat.parse(timeStr);
        for(TaskByPatientVo taskByPatientVo:taskByPatientVos){
            Integer beforeEnd = taskByPatientVo.getBeforeEnd();
            Integer afterEnd = taskByPatientVo.getAfterEnd();
            Integer afterEndOver = taskByPatientVo.getAfterEndOver();
            // Chosen task time for this patient in milliseconds; 0 means no drug has produced a
            // candidate yet.
            long taskTime=0;
            //获取一个人的所有用药时间
            for(TaskByDrugVo drugVo:taskByPatientVo.getDrugVos()){
                List<TaskByDispense> dispenseList = drugVo.getDispenseList();
                String dispenseDate=null;
                String followUpDate=null;
                Integer medicationDays=null;
                String opdId=null;
                String outpatientNo =null;
                String remark=null;
                for(int i=0;i<dispenseList.size();i++){
                    TaskByDispense taskByDispense = dispenseList.get(i);
                    opdId = taskByDispense.getOpdId();
                    outpatientNo = taskByDispense.getOutpatientNo();
                    String voDispenseDateTime = taskByDispense.getDispenseDateTime();
                    String voFollowUpDate = taskByDispense.getFollowUpDate();
                    // The first record starts the chain, and only the first ten characters
                    // (yyyy-MM-dd) of its follow-up date are kept.
                    if(dispenseDate==null){
                        dispenseDate=voDispenseDateTime;
                        followUpDate=voFollowUpDate.substring(0,10);
                    }else{
                        // parse reads only the leading yyyy-MM-dd, so any time part in these
                        // strings is ignored.
                        long dspenseDateL=simpleDateFormat.parse(dispenseDate).getTime();
                        long followUpDateL=simpleDateFormat.parse(voFollowUpDate).getTime();
                        // A record extends the chain when the chain's latest dispense date is on
                        // or before this record's follow-up date; otherwise the loop stops and
                        // later records of this drug are ignored.
                        if(dspenseDateL<=followUpDateL){
                            //在用药结束前再次购药，累加用药天数重新计算用药结束时间
                            medicationDays=(medicationDays==null?dispenseList.get(i-1).getMedicationDays():medicationDays)+taskByDispense.getMedicationDays();
                            dispenseDate=voDispenseDateTime;
                            calendar.setTime(simpleDateFormat.parse(voDispenseDateTime));
                            calendar.add(Calendar.DATE,medicationDays);
                            followUpDate=simpleDateFormat.format(calendar.getTime());
                            remark="此药有"+(i+1)+"条数据在用药时间结束前再次购药，已根据用药天数内重合的时间累加计算用药结束时间";
                        }else{
                            //购药时间不连续，直接退出循环，防止累加
                            break;
                        }
                    }
                }
                // A drug with an empty dispense list leaves followUpDate null and adds no
                // candidate.
                if (StringUtils.isNotBlank(followUpDate)){
                    calendar.setTime(simpleDateFormat.parse(followUpDate));
                    Date followUpDateTime = calendar.getTime();
                    // A drug is considered only once today is on or after its follow-up date minus
                    // afterEndOver days.
                    calendar.add(Calendar.DATE,-afterEndOver);
                    long l = calendar.getTime().getTime() - nowDay.getTime();
                    if (l <= 0) {
                        calendar.setTime(followUpDateTime);
                        //基准日期加上前n天，判断今天是否在这n天内
                        calendar.add(Calendar.DATE,beforeEnd);
                        if (calendar.getTime().getTime()-nowDay.getTime()<=0){
                            //如果今天在这n天，计算最新的是哪天
                            calendar.setTime(followUpDateTime);
                            calendar.add(Calendar.DATE,-afterEnd);
                        }
                        Date date=new Date(taskTime);
                        // The first candidate is taken as is; a later one replaces it only when it
                        // is later and the current choice is still after today.
                        if (taskTime==0){
                            taskTime= calendar.getTime().getTime();
                        }else{
                            //只修改先产生的任务
                            if (taskTime<calendar.getTime().getTime()&&date.getTime()-nowDay.getTime()>0){
                                taskTime= calendar.getTime().getTime();
                            }
                        }
                    }
                }
            }
            //判断当前时间是否已超出本回访时间
            Date date=new Date(taskTime);
            String taskDate="";
            // A chosen time after today is shown as a date; no candidate gives the no-task text; a
            // chosen time of today or earlier gives the overdue text.
            if (date.getTime()-nowDay.getTime()>0){
                taskDate=simpleDateFormat.format(date);
            }else if (taskTime==0){
                //回访日期都不在提醒范围内，暂无任务
                taskDate="暂无回访任务";
            }else{
                taskDate="已过回访时间";
            }
            for (int i=0;i<detailList.size();i++){
                OutCustomerServiceSettingsEntity detail = detailList.get(i);
                Integer id = detail.getPatientId();
                Integer patientId1 = taskByPatientVo.getPatientId();
                // Unboxing subtraction compares the Integer values; == on two Integer objects
                // would compare identity outside the small-value cache.
                if (patientId1-id==0){
                    detail.setTaskDate(taskDate);
                }
            }
        }
        // Patients with no dispensing data never got a taskDate above, so they are labelled as not
        // having bought medicine.
        detailList.forEach(item->{
            String taskDate = item.getTaskDate();
            if (StringUtil.isBlank(taskDate)){
                item.setTaskDate("未购药");
            }
        });
        // detailList is the list PageHelper returned, so PageInfo takes the total and page numbers
        // from it.
        PageInfo<OutCustomerServiceSettingsEntity> pageInfo = new PageInfo<>(detailList);
        return ResponseData.success(pageInfo);
    }

    /**
     * 方法描述 计算回访任务
     */
    @RequestMapping("/out/follow/up/tasks/test")
    public ResponseData outFollowUpTasksSave() throws ParseException {
        //TODO 1.从任务配置表取回访任务时间（一类任务，二类任务）“beforeEnd（n前回访），afterEnd（n后回访），afterEndOver（n后仍未回访）”
        List<OutFollowUpTasksEntity> list=new ArrayList<>();
        // Fills list with one entity per patient whose leading drug lands exactly on a type 1 or
        // type 2 day today.
        checkByLast(list);
        //TODO 任务日期根据FollowUpDate（预估用药结束日，连续购药情况下加上本月用药天数）为基准日期，生成一类，二类任务
        // beforeEnd（n前回访）取nowDay,beforeEnd相加与followUpDate比较得出是否为n前回访任务[必须为除了今天前的任务]，
        // afterEnd（n后回访）取followUpDate,afterEnd相减与nowDay比较得出是否为n后回访任务[必须为今天及以后的任务]，
        // afterEndOver（n后仍未回访）取followUpDate,afterEndOver相减与nowDay比较得出是否为n后未回访任务[必须为除了今天前的任务]
        if (list.size()>0){
        }
        return ResponseData.success().save();
    }

    /**
     * 方法描述 查对比上一次任务和本次用药订单
     */
    private void checkByLast(List<OutFollowUpTasksEntity> list) throws ParseException {
        // Tenant is fixed at 1 here, while checkByTotal reads it from the request.
        Integer tenant = 1;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date nowDay = simpleDateFormat.parse(timeStr);
        // Patients with their drugs and dispense records, in the same nested shape queryMyPatient
        // uses.
        List<TaskByPatientVo> taskByPatientVos = tasksMapper.queryDispenseDateByTaskLast();
        for(TaskByPatientVo taskByPatientVo:taskByPatientVos){
            Integer userId =null;
            Integer patientId=null;
            Integer beforeEnd = taskByPatientVo.getBeforeEnd();
            Integer afterEnd = taskByPatientVo.getAfterEnd();
            Integer afterEndOver = taskByPatientVo.getAfterEndOver();
            // One entity per patient; each drug may overwrite it, so only the drug with the most
            // medication days is kept.
            OutFollowUpTasksEntity entity = new OutFollowUpTasksEntity();
            //获取一个人的所有用药时间
            for(TaskByDrugVo drugVo:taskByPatientVo.getDrugVos()){
                List<TaskByDispense> dispenseList = drugVo.getDispenseList();
                String dispenseDate=null;
                String followUpDate=null;
                // Starts at 0 and takes in the first record's days, so drugs can be compared by
                // total days even after a single purchase.
                Integer medicationDays=0;
                String opdId=null;
                String outpatientNo =null;
                String remark=null;
                for(int i=0;i<dispenseList.size();i++){
                    TaskByDispense taskByDispense = dispenseList.get(i);
                    opdId = taskByDispense.getOpdId();
                    outpatientNo = taskByDispense.getOutpatientNo();
                    String voDispenseDateTime = taskByDispense.getDispenseDateTime();
                    String voFollowUpDate = taskByDispense.getFollowUpDate();
                    if(dispenseDate==null){
                        dispenseDate=voDispenseDateTime;
                        medicationDays=medicationDays+taskByDispense.getMedicationDays();
                        followUpDate=voFollowUpDate.substring(0,10);
                    }else{
                        long dspenseDateL=simpleDateFormat.parse(dispenseDate).getTime();
                        long followUpDateL=simpleDateFormat.parse(voFollowUpDate).getTime();
                        if(dspenseDateL<=followUpDateL){
                            //在用药结束前再次购药，累加用药天数重新计算用药结束时间
                            medicationDays=medicationDays+taskByDispense.getMedicationDays();
                            dispenseDate=voDispenseDateTime;
                            calendar.setTime(simpleDateFormat.parse(voDispenseDateTime));
                            calendar.add(Calendar.DATE,medicationDays);
                            followUpDate=simpleDateFormat.format(calendar.getTime());
                            remark="此药有"+(i+1)+"条数据在用药时间结束前再次购药，已根据用药天数内重合的时间累加计算用药结束时间";
                        }else{
                            //购药时间不连续，直接退出循环，防止累加
                            break;
                        }
                    }
                }
                //以最多用药天数的药为准
                if(medicationDays>entity.getMedicationDays()){
                    Integer type=null;
                    userId = taskByPatientVo.getUserId();
                    patientId = taskByPatientVo.getPatientId();
                    // The follow type is reset to null for the new leading drug, so a type found
                    // for a drug that is later outranked does not carry over.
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
                    if (StringUtils.isNotBlank(followUpDate)){
                        calendar.setTime(simpleDateFormat.parse(followUpDate));
                        Date followUpDateTime = calendar.getTime();
                        calendar.add(Calendar.DATE,-afterEndOver);
                        long l = calendar.getTime().getTime() - nowDay.getTime();
                        // Only drugs whose follow-up date minus afterEndOver is today or earlier
                        // are tested for a type.
                        if (l <= 0) {
                            //今天加上前n天正好是用药结束日，为一类任务
                            calendar.setTime(nowDay);
                            calendar.add(Calendar.DATE,beforeEnd);
                            // Type 1 needs today plus beforeEnd to equal the follow-up date; both
                            // are local midnights, so the difference is 0 only on that exact day.
                            if (calendar.getTime().getTime()-followUpDateTime.getTime()==0){
                                type=1;
                            }
                            //今天减去后n天正好是用药结束日，为二类任务
                            calendar.setTime(nowDay);
                            calendar.add(Calendar.DATE,-afterEnd);
                            if (calendar.getTime().getTime()-followUpDateTime.getTime()==0){
                                // Type 2 needs today minus afterEnd to equal the follow-up date.
                                // It is checked after type 1, so if both match, type 2 wins.
                                // Example: follow-up day F and afterEnd 3 give type 2 only on F+3.
                                type=2;
                            }
                            if (type!=null){
                                entity.setFollowType(type);
                            }
                        }
                    }
                }
            }
            // Patients whose leading drug hit neither day add nothing.
            if (entity.getFollowType()!=null){
                list.add(entity);
            }
        }
    }

    /**
     * 方法描述 查自己，查背后所有订单
     */
    private void checkByTotal(List<OutFollowUpTasksEntity> list) throws ParseException {
        Integer tenant = commonRequest.getTenant();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date nowDay = simpleDateFormat.parse(timeStr);
        List<TaskByPatientVo> taskByPatientVos = tasksMapper.queryDispenseDateByTask();
        for(TaskByPatientVo taskByPatientVo:taskByPatientVos){
            Integer userId =null;
            Integer patientId=null;
            Integer beforeEnd = taskByPatientVo.getBeforeEnd();
            Integer afterEnd = taskByPatientVo.getAfterEnd();
            Integer afterEndOver = taskByPatientVo.getAfterEndOver();
            //获取一个人的所有用药时间
            for(TaskByDrugVo drugVo:taskByPatientVo.getDrugVos()){
                List<TaskByDispense> dispenseList = drugVo.getDispenseList();
                String dispenseDate=null;
                String followUpDate=null;
                Integer medicationDays=null;
                String opdId=null;
                String outpatientNo =null;
                String remark=null;
                for(int i=0;i<dispenseList.size();i++){
                    TaskByDispense taskByDispense = dispenseList.get(i);
                    opdId = taskByDispense.getOpdId();
                    outpatientNo = taskByDispense.getOutpatientNo();
                    String voDispenseDateTime = taskByDispense.getDispenseDateTime();
                    String voFollowUpDate = taskByDispense.getFollowUpDate();
                    if(dispenseDate==null){
                        dispenseDate=voDispenseDateTime;
                        followUpDate=voFollowUpDate.substring(0,10);
                    }else{
                        long dspenseDateL=simpleDateFormat.parse(dispenseDate).getTime();
                        long followUpDateL=simpleDateFormat.parse(voFollowUpDate).getTime();
                        if(dspenseDateL<=followUpDateL){
                            //在用药结束前再次购药，累加用药天数重新计算用药结束时间
                            medicationDays=dispenseList.get(i-1).getMedicationDays()+taskByDispense.getMedicationDays();
                            dispenseDate=voDispenseDateTime;
                            calendar.setTime(simpleDateFormat.parse(voDispenseDateTime));
                            calendar.add(Calendar.DATE,medicationDays);
                            followUpDate=simpleDateFormat.format(calendar.getTime());
                            remark="此药有"+(i+1)+"条数据在用药时间结束前再次购药，已根据用药天数内重合的时间累加计算用药结束时间";
                        }else{
                            //购药时间不连续，直接退出循环，防止累加
                            break;
                        }
                    }
                }
                if (StringUtils.isNotBlank(followUpDate)){
                    calendar.setTime(simpleDateFormat.parse(followUpDate));
                    Date followUpDateTime = calendar.getTime();
                    calendar.add(Calendar.DATE,-afterEndOver);
                    long l = calendar.getTime().getTime() - nowDay.getTime();
                    if (l <= 0) {
                        Integer type=null;
                        //今天加上前n天正好是用药结束日，为一类任务
                        calendar.setTime(nowDay);
                        calendar.add(Calendar.DATE,beforeEnd);
                        if (calendar.getTime().getTime()-followUpDateTime.getTime()==0){
                            type=1;
                        }
                        //今天减去后n天正好是用药结束日，为二类任务
                        calendar.setTime(nowDay);
                        calendar.add(Calendar.DATE,-afterEnd);
                        if (calendar.getTime().getTime()-followUpDateTime.getTime()==0){
                            type=2;
                        }
                        // Once a drug yields a type, its task is added and break skips the
                        // patient's remaining drugs.
                        if (type!=null){
                            userId = taskByPatientVo.getUserId();
                            patientId = taskByPatientVo.getPatientId();
                            OutFollowUpTasksEntity entity=new OutFollowUpTasksEntity();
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
                            // A remark exists only when at least one extension happened; otherwise
                            // the entity keeps its default remark.
                            if(StringUtils.isNotBlank(remark)){
                                entity.setRemark(remark);
                            }
                            list.add(entity);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 方法描述 查询回访任务
     */
    @RequestMapping("/out/follow/up/tasks/select")
    public ResponseData<PageInfo<OutFollowUpTasksEntity>> outFollowUpTasksSelect(@RequestBody @Valid OutFollowUpTasksEntity outFollowUpTasksEntity) {
        Integer tenant = commonRequest.getTenant();
        Integer userId = commonRequest.getUserId();
        // Tenant and requesting user from the request context replace any values in the body
        // before the service builds the page.
        outFollowUpTasksEntity.setReqUserId(userId);
        outFollowUpTasksEntity.setTenantId(tenant);
        PageInfo<OutFollowUpTasksEntity> list = outFollowUpTasksService.outFollowUpTasksSelect(outFollowUpTasksEntity);
        return ResponseData.success(list);
    }

    /**
     * 方法描述 查看任务详情
     */
    @PostMapping("/out/follow/up/tasks/queryTaskDetail")
    public ResponseData<List<OutFollowUpTasksVo>> queryTaskDetail(@RequestBody @Valid OutFollowUpTasksEntity outFollowUpTasksEntity) throws ParseException {
        Integer tenant = commonRequest.getTenant();
        // The tenant from the request context replaces any tenant sent in the body.
        outFollowUpTasksEntity.setTenantId(tenant);
        List<OutFollowUpTasksVo> list = outFollowUpTasksService.queryTaskDetail(outFollowUpTasksEntity);
        return ResponseData.success(list);
    }

    /**
     * 方法描述 更新回访任务
     */
    @RequestMapping("/out/follow/up/tasks/update")
    public ResponseData outFollowUpTasksUpdate(@RequestBody @Valid OutFollowUpTasksEntity outFollowUpTasksEntity) {
        Integer tenant = commonRequest.getTenant();
        // The tenant from the request context replaces any tenant sent in the body before the
        // update.
        outFollowUpTasksEntity.setTenantId(tenant);
        outFollowUpTasksService.outFollowUpTasksUpdate(outFollowUpTasksEntity);
        return ResponseData.success().update();
    }
    /**
     * 方法描述 手动将新患者分配给客服
     */
    @RequestMapping("/test")
    public ResponseData test() {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = simpleDateFormat.format(new Date());
        //已分配过客服的最大患者id
        String maxPatientId = customerServiceSettingsMapper.queryMaxPatientId();
        ResponseData<SysParamVo> allocationPatient = sysServiceFeign.sysParamSelectByName("allocationPatient", 1);
        // The parameter value is a comma-separated list of user ids; a blank value ends the call
        // with an error before any patient is read.
        String value = allocationPatient.getData().getValue();
        if (StringUtils.isBlank(value)){
            return ResponseData.error("找不到分配患者的客服");
        }
        List<PatientEntity> patientList = patientMapper.selectList(Wrappers.<PatientEntity>lambdaQuery().gt(PatientEntity::getId,maxPatientId));
        String[] split = value.split(",");
        List<OutCustomerServiceSettingsEntity> saveList=new ArrayList<>();
        for (int i=0;i<patientList.size();i++){
            // Only list positions 0 to 6 are assigned, so each call saves at most seven rows.
            if (i<=6){
                OutCustomerServiceSettingsEntity param=new OutCustomerServiceSettingsEntity();
                PatientEntity patient = patientList.get(i);
                // Round-robin over the configured ids: with "5,8", positions 0 to 6 get 5, 8, 5,
                // 8, 5, 8, 5.
                String userIdStr = split[i % split.length];
                // parseInt throws NumberFormatException on a non-numeric entry or one with spaces;
                // this happens before any batch is saved.
                param.setUserId(Integer.parseInt(userIdStr));
                param.setPatientId(patient.getId());
                param.setChangeRecord(userIdStr);
                param.setUpdateTime(timeStr);
                param.setTenantId(1);
                param.setEnable(1);
                param.setSwitchs(1);
                saveList.add(param);
                System.out.println("userId===============>"+userIdStr);
            }
        }
        // Rows are saved in batches of three, so seven rows go out as 3, 3 and 1.
        List<List<OutCustomerServiceSettingsEntity>> lists = splitIntoFixedSizeLists(saveList, 3);
        for (int i=0;i<lists.size();i++){
            customerServiceSettingsMapper.batchSave(lists.get(i));
        }
        return ResponseData.success();
    }
    /**
     * Cuts sourceList into consecutive chunks in order, the last one possibly shorter. Example: 7
     * items with chunkSize 3 give items 0–2, 3–5 and 6.
     */
    public static <T> List<List<T>> splitIntoFixedSizeLists(List<T> sourceList, int chunkSize) {
        if (CollectionUtils.isEmpty(sourceList) || chunkSize <= 0) {
            // Return an empty list if source list is null, empty, or chunkSize is not positive
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<>();
        int totalSize = sourceList.size();
        for (int i = 0; i < totalSize; i += chunkSize) {
            List<T> subList = sourceList.subList(i, Math.min(i + chunkSize, totalSize));
            // subList is a view backed by the source, so each chunk is copied into its own
            // ArrayList and stays independent of later changes to sourceList.
            result.add(new ArrayList<>(subList));
        }
        return result;
    }
}
