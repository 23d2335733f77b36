/*
 * Fetches wearable health samples for a bound patient from an external HTTP service and turns them
 * into labelled HwSportInfoEntity rows. For date-range queries it also stores those rows in the
 * database. Both public methods first find the patient by tenant and openUserId and load
 * dictionary entries grouped by type. They then POST a JSON body through getRequestResult, which
 * checks the response code, and read the response's "data" array into HwInfoVo objects with
 * getHwInfoList. getHwSportInfoList then flattens each object's value list into one entity per
 * field. getSampleDataDetailByDate reads stored rows first and calls out only when none overlap
 * the range, while getSampleDataLast always calls out and groups the results by data type.
 */
package com.eltavel.outpatient.web.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.dto.zyyky.GetSampleDataLastDto;
import com.eltavel.outpatient.api.enums.HwCollectionUnitEnum;
import com.eltavel.outpatient.api.enums.HwFieldNameEnum;
import com.eltavel.outpatient.api.enums.HwSportExecFlagEnum;
import com.eltavel.outpatient.api.enums.HwStatusDataEnum;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.HwSportInfoEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ExceptionUtils;
import com.eltavel.outpatient.api.vo.hsSettlement.DictValueVo;
import com.eltavel.outpatient.api.vo.hwSportInfo.HwDetailVo;
import com.eltavel.outpatient.api.vo.hwSportInfo.HwInfoVo;
import com.eltavel.outpatient.data.repository.HwSportInfoMapper;
import com.eltavel.outpatient.data.repository.OutHsSettlementInfoMapper;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.service.HwSportInfoService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HwSportInfoServiceImpl implements HwSportInfoService {

    /**
     * Passed to ExceptionUtils.createException on every failure path in this class.
     */
    private Logger logger = LoggerFactory.getLogger(HwSportInfoServiceImpl.class);

    @Resource
    private HwSportInfoMapper hwSportInfoMapper;

    @Resource
    private OutHsSettlementInfoMapper outHsSettlementInfoMapper;

    @Resource
    private PatientMapper patientMapper;

    /**
     * Prefix for both remote endpoint paths, read from the zhongyou.baseUrl property.
     */
    @Value("${zhongyou.baseUrl}")
    private String baseUrl;

    @Override
    @Transactional(rollbackFor = BusinessException.class)
    public List<HwSportInfoEntity> getSampleDataDetailByDate(GetSampleDataLastDto dto) {
        Integer tenantId = dto.getTenantId();
        String openUserId = dto.getOpenUserId();
        // 结束日期需要显示全部当前日期的数据
        String startTime = dto.getStartDate() + " 00:00:00";
        // A day string D becomes the range "D 00:00:00" to "D 23:59:59", so the whole end day is
        // included.
        String endTime = dto.getEndDate() + " 23:59:59";
        String dataTypeName = dto.getDataType();
        List<HwSportInfoEntity> hwSportInfoList = new ArrayList<>();
        // 查询用户的基本信息
        PatientEntity patient = getPatientInfo(tenantId, openUserId);
        // When no patient is bound to this tenant and openUserId, the failure is passed to
        // ExceptionUtils.createException with code 500 and a binding message.
        if (patient == null) {
            ExceptionUtils.createException(logger, true, "500", "该用户并未完成账号绑定！");
        }
        String patientName = patient.getName();
        String patientCardNo = patient.getCardNo();
        // 先查询数据库中是否有对应的数据
        hwSportInfoList = hwSportInfoMapper.selectList(Wrappers.lambdaQuery(HwSportInfoEntity.class)
                .eq(HwSportInfoEntity::getTenantId, tenantId)
                .eq(HwSportInfoEntity::getOpenUserId, openUserId)
                .eq(HwSportInfoEntity::getDataTypeName, dataTypeName)
                .le(HwSportInfoEntity::getStartTime, endTime)
                .ge(HwSportInfoEntity::getEndTime, startTime)
        );
        // 查询所有华为运动数据的字典数据
        List<String> dictTypes = Arrays.asList("before_measure_activities", "grade",
                "measure_type", "measurement_anomaly_flag", "sleep_state",
                "on_off_bed_state", "measure_time");
        // The dictionaries are loaded before branching because both the remote path and the
        // stored-row path need them for labels.
        Map<String, List<DictValueVo>> dictTypeMap = getDictTypeMap(dictTypes, tenantId);
        // A cache hit is any stored row for this tenant, user and data type whose interval
        // overlaps the range (stored start <= endTime and stored end >= startTime). Even one such
        // row skips the remote call, so a partly cached range returns only the stored rows.
        if (hwSportInfoList.isEmpty()) {
            String url = baseUrl + "/zyyky/getSampleDataDetailByDate";
            // 创建请求参数
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("openUserId", openUserId);
            requestMap.put("startDay", startTime);
            // startDay and endDay carry the full timestamps built above, not the bare dates.
            requestMap.put("endDay", endTime);
            requestMap.put("dataType", dataTypeName);
            // 调用接口获取数据
            String resutStr = getRequestResult(requestMap, url);
            // 从响应参数中取出向参数
            List<HwInfoVo> hwInfoVoList = getHwInfoList(resutStr);
            // The entities get their labels during mapping, so the rows returned after the insert
            // need no second labelling pass.
            hwSportInfoList = getHwSportInfoList(hwInfoVoList, tenantId, patientName, patientCardNo, openUserId, dictTypeMap);
            // 批量插入数据
            hwSportInfoMapper.insertList(hwSportInfoList);
            return hwSportInfoList;
        } else {
            // Stored rows get their labels recomputed on each read from fieldName, execStatus and
            // flag, so the labels follow the current enum and dictionary contents.
            for (HwSportInfoEntity hwSportInfo : hwSportInfoList) {
                String execStatus = hwSportInfo.getExecStatus();
                String execFlag = hwSportInfo.getFlag();
                // 获取相应标签
                String fieldName = hwSportInfo.getFieldName();
                // Field names that the enum does not know are labelled "未知".
                String fieldNameLabel = Optional.ofNullable(HwFieldNameEnum.getEnumLabel(fieldName)).map(HwFieldNameEnum::getLabel).orElse("未知");
                hwSportInfo.setFieldNameLabel(fieldNameLabel);
                // Rows without execStatus are plain measurements and keep no status label.
                if (StrUtil.isNotEmpty(execStatus)) {
                    String stringValueLabel = "";
                    // The flag picks the decoding. For the status flag, execStatus holds a JSON
                    // array of dictionary codes. For the integer-status flag, it holds one integer
                    // code. Any other flag leaves the label as "".
                    if (HwSportExecFlagEnum.DATA_COLLECTION_STATUS.getValue().equals(execFlag)) {
                        stringValueLabel = getExecStatusLabel(hwSportInfo.getFieldName(), hwSportInfo.getExecStatus(), dictTypeMap);
                    } else if (HwSportExecFlagEnum.DATA_COLLECTION_STATUS_INTEGER.getValue().equals(execFlag)) {
                        // Parses the string that getHwSportInfoList wrote with String.valueOf back
                        // into an Integer.
                        stringValueLabel = getIntegerValueLabel(hwSportInfo.getFieldName(), Integer.valueOf(hwSportInfo.getExecStatus()), dictTypeMap);
                    }
                    hwSportInfo.setExecStatusLabel(stringValueLabel);
                }
            }
            return hwSportInfoList;
        }
    }

    @Override
    public Map<String, List<HwSportInfoEntity>> getSampleDataLast(GetSampleDataLastDto dto) {
        // 创建结果Map
        Map<String, List<HwSportInfoEntity>> map = new LinkedHashMap<>();
        String openUserId = dto.getOpenUserId();
        Integer tenantId = dto.getTenantId();
        // A blank openUserId returns an empty map before any database or remote access.
        if (StrUtil.isEmpty(openUserId)) {
            return map;
        }
        // 查询用户的基本信息
        PatientEntity patient = getPatientInfo(tenantId, openUserId);
        if (patient == null) {
            ExceptionUtils.createException(logger, true, "500", "该用户并未完成账号绑定！");
        }
        String patientName = patient.getName();
        String patientCardNo = patient.getCardNo();
        // 查询所有华为运动数据的字典数据
        List<String> dictTypes = Arrays.asList("before_measure_activities", "hw_sport_data_type", "grade",
                "measure_type", "measurement_anomaly_flag", "sleep_state",
                "on_off_bed_state", "measure_time");
        // Unlike the date-range query, this one also loads hw_sport_data_type, which supplies the
        // default data types below.
        Map<String, List<DictValueVo>> dictTypeMap = getDictTypeMap(dictTypes, tenantId);
        // 获取dto部分的dataTypes
        List<String> dataTypes = dto.getDataTypes();
        // When the caller names no data types, every hw_sport_data_type dictionary value is
        // requested except the four excluded here.
        if (dataTypes == null || dataTypes.isEmpty()) {
            List<DictValueVo> hwSportDataTypeDictList = getDictValueVoByType(dictTypeMap, "hw_sport_data_type");
            // 创建有效的dataTypes
            Set<String> excludeTypes = new HashSet<>();
            excludeTypes.add("com.huawei.continuous.sleep.fragment"); // 分段睡眠（鸿蒙版）
            excludeTypes.add("com.huawei.continuous.steps.delta"); // 运动步数
            excludeTypes.add("com.huawei.continuous.distance.delta"); // 运动距离
            excludeTypes.add("com.huawei.continuous.calories.burnt"); // 运动消耗
            dataTypes = hwSportDataTypeDictList.stream()
                    .map(DictValueVo::getValue)
                    .filter(value -> !excludeTypes.contains(value))
                    .collect(Collectors.toList());
        }
        String url = baseUrl + "/zyyky/getSampleDataLast";
        // 创建请求参数
        Map<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("openUserId", openUserId);
        requestMap.put("dataTypes", dataTypes);
        String resultStr = getRequestResult(requestMap, url);
        List<HwInfoVo> hwInfoVoList = getHwInfoList(resultStr);
        // Nothing is persisted on this path. The entities are grouped by dataTypeName, and each
        // data type that appears in the response becomes one map key.
        List<HwSportInfoEntity> hwSportInfoList = getHwSportInfoList(hwInfoVoList, tenantId, patientName, patientCardNo, openUserId, dictTypeMap);
        // 按 dataTypeName 分组
        return hwSportInfoList.stream()
                .collect(Collectors.groupingBy(HwSportInfoEntity::getDataTypeName));
    }

    /**
     * Builds one entity per detail entry. A non-empty stringValue is treated as a status array.
     * Otherwise an integerValue is treated as a dictionary code when HwStatusDataEnum labels the
     * field, and as a plain number when it does not. Failing both, floatValue is used with a unit
     * from HwCollectionUnitEnum. Every entity then gets the patient, user and time fields of its
     * parent item.
     */
    private List<HwSportInfoEntity> getHwSportInfoList(List<HwInfoVo> hwInfoVoList, Integer tenantId, String patientName, String patientCardNo, String openUserId, Map<String, List<DictValueVo>> dictTypeMap) {
        List<HwSportInfoEntity> hwSportInfoList = new ArrayList<>();
        for (HwInfoVo hwInfoVo : hwInfoVoList) {
            // The service sends start and end times as nanosecond timestamp strings, which
            // getDateTime converts.
            Date responseStartTime = getDateTime(hwInfoVo.getStartTime());
            Date responseEndTime = getDateTime(hwInfoVo.getEndTime());
            String originalDataCollectorId = hwInfoVo.getOriginalDataCollectorId();
            String dataTypeName = hwInfoVo.getDataTypeName();
            List<HwDetailVo> detailList = hwInfoVo.getValue();
            for (HwDetailVo detail : detailList) {
                HwSportInfoEntity hwSportInfo = new HwSportInfoEntity();
                String fieldName = detail.getFieldName();
                BigDecimal floatValue = detail.getFloatValue();
                String stringValue = detail.getStringValue();
                Integer integerValue = detail.getIntegerValue();
                // 获取相应标签
                String fieldNameLabel = Optional.ofNullable(HwFieldNameEnum.getEnumLabel(fieldName)).map(HwFieldNameEnum::getLabel).orElse("未知");
                hwSportInfo.setFieldNameLabel(fieldNameLabel);
                // 以下是获取相应的数据单位，将执行状态和执行状态的String字段拼接成字段
                if (StrUtil.isNotEmpty(stringValue)) {
                    // The raw JSON array string is kept as execStatus, so a stored row can be
                    // relabelled later with the same dictionary lookup.
                    String stringValueLabel = getExecStatusLabel(fieldName, stringValue, dictTypeMap);
                    hwSportInfo.setFlag(HwSportExecFlagEnum.DATA_COLLECTION_STATUS.getValue());
                    hwSportInfo.setExecStatus(stringValue);
                    hwSportInfo.setExecStatusLabel(stringValueLabel);
                } else if (integerValue != null) {
                    // 看该枚举是否有标签
                    String label = Optional.ofNullable(HwStatusDataEnum.getEnumLabel(fieldName)).map(HwStatusDataEnum::getLabel).orElse(null);
                    // An integer is treated as a status code only when HwStatusDataEnum has a
                    // non-empty label for the field name.
                    if (StrUtil.isNotEmpty(label)) {
                        String integerValueLabel = getIntegerValueLabel(fieldName, integerValue, dictTypeMap);
                        hwSportInfo.setFlag(HwSportExecFlagEnum.DATA_COLLECTION_STATUS_INTEGER.getValue());
                        hwSportInfo.setExecStatus(String.valueOf(integerValue));
                        hwSportInfo.setExecStatusLabel(integerValueLabel);
                    } else {
                        // An integer with no status label is kept as a number, with no flag and no
                        // unit set.
                        hwSportInfo.setFloatValue(BigDecimal.valueOf(integerValue));
                    }
                } else {
                    // Plain measurements carry the DATA_COLLECTION flag and a unit. The unit is
                    // null when the enum has none for the field.
                    hwSportInfo.setFlag(HwSportExecFlagEnum.DATA_COLLECTION.getValue());
                    hwSportInfo.setFloatValue(floatValue);
                    // 获取字段对应的单位
                    String unit = Optional.ofNullable(HwCollectionUnitEnum.getEnumLabel(fieldName)).map(HwCollectionUnitEnum::getLabel).orElse(null);
                    hwSportInfo.setUnit(unit);
                }
                // These shared fields are copied onto every entity from the same parent item and
                // patient.
                hwSportInfo.setTenantId(tenantId);
                hwSportInfo.setPatientName(patientName);
                hwSportInfo.setPatientCardNo(patientCardNo);
                hwSportInfo.setOpenUserId(openUserId);
                hwSportInfo.setOriginalDataCollectorId(originalDataCollectorId);
                hwSportInfo.setDataTypeName(dataTypeName);
                hwSportInfo.setStartTime(responseStartTime);
                hwSportInfo.setEndTime(responseEndTime);
                hwSportInfo.setFieldName(fieldName);
                hwSportInfoList.add(hwSportInfo);
            }
        }
        return hwSportInfoList;
    }

    /**
     * Serializes the map to JSON, POSTs it with a JSON content type, a tenant header and a bearer
     * authorization header, and returns the response body. If the response has no entity, it
     * returns "".
     */
    private String getRequestResult(Map<String, Object> requestMap, String url) {
        String resultStr = "";
        try {
            // 将请求参数转换为json格式
            ObjectMapper objectMapper = new ObjectMapper();
            String json = objectMapper.writeValueAsString(requestMap);
            // 创建HTTP客户端
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpPost httpPost = new HttpPost(url);
                // 设置请求头，指定请求体类型为JSON
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("tenant-id", "1");
                httpPost.setHeader("Authorization", "Bearer YOUR_TOKEN");

                // 设置请求体
                httpPost.setEntity(new StringEntity(json));
                // 发送请求并获取响应
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // When the response has no body, resultStr stays "" and checkResultStr is not
                // called.
                if (entity != null) {
                    // 将响应体作为字符串返回
                    resultStr = EntityUtils.toString(entity);
                    // 校验响应
                    checkResultStr(resultStr);
                }
            } catch (Exception e) {
                // Request failures, read failures and failures reported by checkResultStr reach
                // here and are passed on with code 500 and the exception message.
                ExceptionUtils.createException(logger, true, "500", e.getMessage());
            }

        } catch (Exception e) {
            // This outer catch covers failures when turning the request map into JSON.
            ExceptionUtils.createException(logger, true, "500", e.getMessage());
        }
        return resultStr;
    }

    /**
     * 获取字段的字典数据映射
     *
     * @param dictTypes
     * @return
     */
    private Map<String, List<DictValueVo>> getDictTypeMap(List<String> dictTypes, Integer tenantId) {
        // 查询相应的字典数据
        List<DictValueVo> dictValueVoList = outHsSettlementInfoMapper.selectDictListByTypes(dictTypes, tenantId);
        // Groups entries by dictionary type. A type with no entries is absent from the map, which
        // is why getDictValueVoByType supplies a default.
        return dictValueVoList.stream().collect(Collectors.groupingBy(DictValueVo::getType));
    }

    /**
     * Expects at most one patient row per tenant and openUserId, since selectOne returns a single
     * entity.
     */
    private PatientEntity getPatientInfo(Integer tenantId, String openUserId) {
        return patientMapper.selectOne(Wrappers.lambdaQuery(PatientEntity.class)
                .eq(PatientEntity::getTenantId, tenantId)
                .eq(PatientEntity::getOpenUserId, openUserId));
    }

    private String getIntegerValueLabel(String fieldName, Integer integerValue, Map<String, List<DictValueVo>> dictTypeMap) {
        String integerValueLabel = "";
        // 拿到对应传入的map对应的集合
        List<DictValueVo> fieldNameDictList = getDictValueVoByType(dictTypeMap, fieldName);
        // Collectors.toMap throws IllegalStateException if one dictionary type repeats a value.
        Map<String, String> dictValueMap = fieldNameDictList.stream()
                .collect(Collectors.toMap(DictValueVo::getValue, DictValueVo::getLabel));
        // The integer is looked up as text. For example, 2 looks up "2", and a missing code gives
        // "未知".
        integerValueLabel = dictValueMap.getOrDefault(String.valueOf(integerValue), "未知");
        return integerValueLabel;
    }

    private String getExecStatusLabel(String fieldName, String execStatus, Map<String, List<DictValueVo>> dictTypeMap) {
        String execStatusLabel = "";
        try {
            // 将执行状态的字符串转换为集合，使用Jackson解析JSON字符串
            ObjectMapper objectMapper = new ObjectMapper();
            // For example, ["1","3"] with labels A and C gives "A、C". Codes missing from the
            // dictionary are dropped, so an array made only of unknown codes gives "".
            List<String> execStatusList = objectMapper.readValue
                    (execStatus, objectMapper.getTypeFactory().constructCollectionType(List.class, String.class));
            // 拿到对应传入的map对应的集合
            List<DictValueVo> fieldNameDictList = getDictValueVoByType(dictTypeMap, fieldName);
            Map<String, String> dictValueMap = fieldNameDictList.stream()
                    .collect(Collectors.toMap(DictValueVo::getValue, DictValueVo::getLabel));
            // 通过映射表获取标签并拼接成字符串
            execStatusLabel = execStatusList.stream()
                    .map(dictValueMap::get)
                    .filter(Objects::nonNull)
                    .collect(Collectors.joining("、"));
        } catch (Exception e) {
            // Failures in JSON parsing and duplicate dictionary values are passed on with code
            // 500. In that case the returned label is "".
            ExceptionUtils.createException(logger, true, "500", e.getMessage());
        }
        return execStatusLabel;
    }

    /**
     * 将纳秒级时间戳转换为Date类型对象
     *
     * @param time
     * @return
     */
    private Date getDateTime(String time) {
        // 将纳秒级时间戳转换为毫秒级时间戳
        long nanoTimestamp = Long.parseLong(time);
        // Integer division drops the part below a millisecond. For example, 1500000999 ns becomes
        // 1500 ms.
        long milliTimestamp = nanoTimestamp / 1000000;
        // 创建Date对象
        return new Date(milliTimestamp);
    }

    /**
     * 获取字段对应的字典值列表
     *
     * @param dictTypeMap 字典数据映射
     * @param type        字段名
     * @return 字典值列表
     */
    private List<DictValueVo> getDictValueVoByType(Map<String, List<DictValueVo>> dictTypeMap, String type) {
        // A missing type gives a new empty list, so callers build empty lookup maps instead of
        // handling null.
        return dictTypeMap.getOrDefault(type, new ArrayList<>());
    }

    private List<HwInfoVo> getHwInfoList(String result) {
        List<HwInfoVo> hwInfoVoList = new ArrayList<>();
        // 将 JSON 字符串解析为 JsonNode 对象
        try {
            // 创建 ObjectMapper 对象
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode resultNode = objectMapper.readTree(result);
            // 获取 data 字段
            JsonNode dataNode = resultNode.path("data");
            // The "data" node is written back to text and bound as a list of HwInfoVo.
            hwInfoVoList = objectMapper.readValue(dataNode.toString(), new TypeReference<List<HwInfoVo>>() {
            });
        } catch (Exception e) {
            ExceptionUtils.createException(logger, true, "500", e.getMessage());
        }
        return hwInfoVoList;
    }

    private void checkResultStr(String result) {
        try {
            // 创建 ObjectMapper 对象
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode resultNode = objectMapper.readTree(result);
            // 获取 code 字段
            String resultCode = resultNode.path("code").asText();
            // Success only when code is the text "0". A missing code reads as "" and also counts
            // as a failure, and then msg is passed on.
            if (!"0".equals(resultCode)) {
                String errorInfo = resultNode.path("msg").asText();
                ExceptionUtils.createException(logger, true, "500", errorInfo);
            }
        } catch (Exception e) {
            ExceptionUtils.createException(logger, true, "500", e.getMessage());
        }
    }

}
