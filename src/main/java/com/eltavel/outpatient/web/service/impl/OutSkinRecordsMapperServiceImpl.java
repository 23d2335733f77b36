/*
 * Lists skin-test records page by page and records the result of performing one test. The list
 * filters on whichever of tenant, outpatient number and status are present. Performing a test
 * first loads the record to check it exists and that the tenant matches. It then writes the result
 * through an update that only succeeds while the record is still pending, so repeated or
 * concurrent calls record one result.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.dto.medicalRecord.PerformSkinTestDto;
import com.eltavel.outpatient.api.dto.medicalRecord.QuerySkinTestDto;
import com.eltavel.outpatient.api.model.medicalRecord.OutSkinRecords;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.prescription.QuerySkinTestListVo;
import com.eltavel.outpatient.data.repository.OutSkinRecordsMapper;
import com.eltavel.outpatient.web.service.OutSkinRecordsMapperService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import com.eltavel.outpatient.api.util.BeanUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Skin tests of prescribed drugs: the paged list and performing a pending test.
 */
@Service
public class OutSkinRecordsMapperServiceImpl implements OutSkinRecordsMapperService {

    /**
     * Status written once a test is performed; the update below only moves a record to it from the
     * pending status.
     */
    private static final int SKIN_TEST_PERFORMED = 1;

    @Autowired
    private OutSkinRecordsMapper outSkinRecordsMapper;

    @Override
    public ResponseData<PageResult<QuerySkinTestListVo>> querySkinTestList(QuerySkinTestDto dto) {
        // PageHelper pages only the next query on this thread, so no other mapper call may come
        // between this line and selectList.
        PageHelper.startPage(dto.getCurrent(), dto.getSize());
        // Each filter is added only when its value is given, so an empty dto lists all records;
        // lower status values sort first, then newest create time, with id breaking ties.
        List<OutSkinRecords> records = outSkinRecordsMapper.selectList(Wrappers.<OutSkinRecords>lambdaQuery()
                .eq(dto.getTenantId() != null, OutSkinRecords::getTenantId, dto.getTenantId())
                .eq(StringUtils.isNotBlank(dto.getOutpatientNo()), OutSkinRecords::getOutpatientNo, dto.getOutpatientNo())
                .eq(dto.getStatus() != null, OutSkinRecords::getStatus, dto.getStatus())
                .orderByAsc(OutSkinRecords::getStatus)
                .orderByDesc(OutSkinRecords::getCreateTime, OutSkinRecords::getId));
        // The list PageHelper returns carries the total row count, which PageInfo exposes for the
        // page result.
        PageInfo<OutSkinRecords> pageInfo = new PageInfo<>(records);
        return ResponseData.success(PageResult.of(pageInfo, dto.getCurrent(), dto.getSize(), BeanUtil.copyList(records, QuerySkinTestListVo.class)));
    }

    @Override
    public ResponseData<String> performSkinTest(PerformSkinTestDto dto) {
        OutSkinRecords record = outSkinRecordsMapper.selectById(dto.getId());
        // A record from another tenant is reported as missing; the tenant check applies only when
        // both the request and the record have a tenant id.
        if (record == null || (dto.getTenantId() != null && record.getTenantId() != null && !dto.getTenantId().equals(record.getTenantId()))) {
            return ResponseData.error("皮试记录不存在：" + dto.getId());
        }
        // Only the fields set below are filled; under MyBatis-Plus's default strategy null fields
        // are left out of the SET clause, so the rest of the row keeps its values.
        OutSkinRecords performed = new OutSkinRecords();
        performed.setResult(dto.getResult());
        performed.setOperatorId(dto.getOperatorId());
        performed.setOperatorName(dto.getOperatorName());
        performed.setPerformTime(new Date());
        performed.setStatus(SKIN_TEST_PERFORMED);
        // Matching on the pending status makes check-and-set one statement; of two concurrent
        // calls for the same id, one updates 1 row and the other 0.
        int updated = outSkinRecordsMapper.update(performed, Wrappers.<OutSkinRecords>lambdaUpdate()
                .eq(OutSkinRecords::getId, record.getId())
                .eq(OutSkinRecords::getStatus, OutPrescriptionServiceImpl.SKIN_TEST_PENDING));
        // Zero rows means the record had already left the pending status between the select and
        // this update.
        if (updated == 0) {
            return ResponseData.error("该皮试已执行，不能重复执行");
        }
        return ResponseData.success("皮试结果已记录：" + record.getDrugName() + " " + dto.getResult());
    }
}
