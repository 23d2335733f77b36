/*
 * Stores and reads studio doctor rows through one mapper, scoping select, update and delete by
 * tenant. Select pages with PageHelper and wraps the rows in a PageInfo. Save and delete turn the
 * affected row count into a ResponseData.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutEtubeStudioDoctorEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.data.repository.OutEtubeStudioDoctorMapper;
import com.eltavel.outpatient.web.service.OutEtubeStudioDoctorService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * E听筛
 * 工作室医生 服务实现类
 */
@Service
public class OutEtubeStudioDoctorServiceImpl implements OutEtubeStudioDoctorService {

    @Autowired
    private OutEtubeStudioDoctorMapper studioDoctorMapper;

    @Override
    public ResponseData outEtubeStudioDoctorSave(OutEtubeStudioDoctorEntity entity) {
        int insert = studioDoctorMapper.insert(entity);
        // Anything other than exactly one inserted row is reported as an error.
        if (insert != 1) {
            return ResponseData.error("保存失败！");
        }
        return ResponseData.success().save();
    }

    @Override
    public PageInfo<OutEtubeStudioDoctorEntity> outEtubeStudioDoctorSelect(OutEtubeStudioDoctorEntity entity) {
        // Paging applies only to the select right after it, which is ordered by id ascending. The
        // user filter is added only when a userId is given.
        PageHelper.startPage(entity.getCurrent(), entity.getSize());
        List<OutEtubeStudioDoctorEntity> list = studioDoctorMapper.selectList(Wrappers.<OutEtubeStudioDoctorEntity>lambdaQuery()
                .eq(OutEtubeStudioDoctorEntity::getTenantId, entity.getTenantId())
                .eq(entity.getUserId() != null, OutEtubeStudioDoctorEntity::getUserId, entity.getUserId())
                .orderByAsc(OutEtubeStudioDoctorEntity::getId));
        return new PageInfo<>(list);
    }

    @Override
    public void outEtubeStudioDoctorUpdate(OutEtubeStudioDoctorEntity entity) {
        // Id and tenant must both match, so an id from another tenant updates nothing. Null fields
        // of the entity are not written under MyBatis-Plus's default field strategy. The row count
        // is discarded, so the caller never learns whether a row matched.
        studioDoctorMapper.update(entity, Wrappers.<OutEtubeStudioDoctorEntity>lambdaUpdate()
                .eq(OutEtubeStudioDoctorEntity::getId, entity.getId())
                .eq(OutEtubeStudioDoctorEntity::getTenantId, entity.getTenantId()));
    }

    @Override
    public ResponseData outEtubeStudioDoctorDelete(OutEtubeStudioDoctorEntity entity) {
        int delete = studioDoctorMapper.delete(Wrappers.<OutEtubeStudioDoctorEntity>lambdaQuery()
                .eq(OutEtubeStudioDoctorEntity::getId, entity.getId())
                .eq(OutEtubeStudioDoctorEntity::getTenantId, entity.getTenantId()));
        // No matching row in the tenant is reported as an error.
        if (delete == 0) {
            return ResponseData.error("删除失败！");
        }
        return ResponseData.success().delete();
    }
}
