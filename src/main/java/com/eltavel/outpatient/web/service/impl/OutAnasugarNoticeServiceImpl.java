/*
 * Returns one page of the control-sugar notices for a phone number. A blank phone number is
 * rejected with an error response. PageHelper.startPage is called right before selectList so that
 * this query is the one paginated. The optional type and createTime range filters apply only when
 * they are non-blank, and rows come back oldest first. The list is wrapped in PageInfo, which
 * carries the page data and totals.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.anasugar.OutAnasugarNoticeEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.data.repository.OutAnasugarNoticeMapper;
import com.eltavel.outpatient.web.service.OutAnasugarNoticeService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 控糖通知
 */
@Service
public class OutAnasugarNoticeServiceImpl implements OutAnasugarNoticeService {

    @Resource
    private OutAnasugarNoticeMapper anasugarNoticeMapper;


    @Override
    public ResponseData<PageInfo<OutAnasugarNoticeEntity>> queryNoticeRecord(OutAnasugarNoticeEntity param) throws ParseException {
        String tel = param.getTel();
        // The phone number is the only required filter, and the check runs before any paging is
        // set up.
        if(StringUtils.isBlank(tel)){
            return ResponseData.error("手机号不能为空！");
        }
        // The type and the start and end times narrow the query only when non-blank, so blank
        // values return every notice for the number.
        String type = param.getType();
        // startPage applies to the next query on this thread, so no other query may run between it
        // and selectList.
        PageHelper.startPage(param.getCurrent(), param.getSize());
        // 查询符合条件的所有数据
        List<OutAnasugarNoticeEntity> list = anasugarNoticeMapper.selectList(Wrappers.lambdaQuery(OutAnasugarNoticeEntity.class)
                .eq(OutAnasugarNoticeEntity::getTel, tel)
                .eq(StringUtils.isNotBlank(type), OutAnasugarNoticeEntity::getType, type)
                .ge(StringUtils.isNotBlank(param.getStartTime()),OutAnasugarNoticeEntity::getCreateTime, param.getStartTime())
                .le(StringUtils.isNotBlank(param.getEndTime()),OutAnasugarNoticeEntity::getCreateTime, param.getEndTime())
                .orderByAsc(OutAnasugarNoticeEntity::getCreateTime));
        // 转成pageInfo
        PageInfo<OutAnasugarNoticeEntity> page = new PageInfo<>(list);
        return ResponseData.success(page);
    }

}
