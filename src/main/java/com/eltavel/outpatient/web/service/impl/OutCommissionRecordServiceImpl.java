/*
 * Saves, deletes, pages through and exports commission records through a MyBatis-Plus mapper. The
 * list and export methods build a lambda query in which each filter is added only when its
 * parameter is non-null or non-blank, newest createTime first. PageHelper.startPage is called
 * right before selectList because it applies only to the next query on the thread. Export limits
 * the page to 100 rows and copies the rows into export VOs. It then keeps each image link only
 * when it points at the configured image server and can be opened, and writes the rows as an Excel
 * sheet to the HTTP response.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutCommissionRecordEntity;
import com.eltavel.outpatient.api.util.BeanUtil;
import com.eltavel.outpatient.api.util.EasyExcelUtil;
import com.eltavel.outpatient.api.util.ExceptionUtils;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.api.vo.ExportCommissionRecordVo;
import com.eltavel.outpatient.data.repository.OutCommissionRecordMapper;
import com.eltavel.outpatient.web.service.OutCommissionRecordService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class OutCommissionRecordServiceImpl implements OutCommissionRecordService {

    @Resource
    private OutCommissionRecordMapper commissionRecordMapper;
    /**
     * Read from the property commission.imgBaseUrl; export uses only its protocol and authority to
     * decide which image links it opens.
     */
    @Value("${commission.imgBaseUrl}")
    private String imgBaseUrl;

    /**
     * 保存委托书
     * @param param
     * @return
     */
    @Override
    public ResponseData saveRecord(OutCommissionRecordEntity param) {
        // A record must belong to a patient; the check runs before createTime is set, so a
        // rejected entity is left unchanged.
        Integer patientId = param.getPatientId();
        if (patientId == null){
            return ResponseData.error("患者id不能为空！");
        }
        // A new SimpleDateFormat per call, since that class is not thread-safe; the zero-padded
        // format makes string order match time order, which the startTime/endTime range filters
        // rely on.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = simpleDateFormat.format(new Date());
        param.setCreateTime(format);
        int insert = commissionRecordMapper.insert(param);
        // insert returns the affected row count; any count other than 1 is reported as a failure.
        if (insert == 1){
            return ResponseData.success().save();
        }else{
            return ResponseData.error("保存失败！").save();
        }
    }

    /**
     * 删除委托书
     * @param param
     * @return
     */
    @Override
    public ResponseData delRecord(OutCommissionRecordEntity param) {
        Integer id = param.getId();
        if (id == null){
            return ResponseData.error("id不能为空！").delete();
        }
        // Both tenantId and id must match, so a record with the same id under another tenant is
        // not removed.
        int delete = commissionRecordMapper.delete(Wrappers.<OutCommissionRecordEntity>lambdaQuery()
                .eq(OutCommissionRecordEntity::getTenantId, param.getTenantId())
                .eq(OutCommissionRecordEntity::getId, param.getId())
        );
        // A count of 0 means no row matched the tenant and id pair.
        if (delete < 1){
            return ResponseData.error("删除失败！").delete();
        }
        return ResponseData.success().delete();
    }

    /**
     * 获取委托书列表
     * @param param
     * @return
     */
    @Override
    public ResponseData<PageInfo<OutCommissionRecordEntity>> queryRecord(OutCommissionRecordEntity param) {
        // current is the page number starting at 1 and size the rows per page; e.g. current 2 and
        // size 10 returns rows 11 to 20 of the ordered result.
        PageHelper.startPage(param.getCurrent(), param.getSize());
        List<OutCommissionRecordEntity> list = commissionRecordMapper.selectList(Wrappers.<OutCommissionRecordEntity>lambdaQuery()
                .eq(param.getTenantId() != null, OutCommissionRecordEntity::getTenantId, param.getTenantId())
                .eq(param.getPatientId() != null, OutCommissionRecordEntity::getPatientId, param.getPatientId())
                .eq(StringUtil.isNotBlank(param.getPatientName()), OutCommissionRecordEntity::getPatientName, param.getPatientName())
                .eq(StringUtil.isNotBlank(param.getPatientPhone()), OutCommissionRecordEntity::getPatientPhone, param.getPatientPhone())
                .eq(StringUtil.isNotBlank(param.getPatientCardNo()), OutCommissionRecordEntity::getPatientCardNo, param.getPatientCardNo())
                .ge(StringUtil.isNotBlank(param.getStartTime()), OutCommissionRecordEntity::getCreateTime, param.getStartTime())
                .le(StringUtil.isNotBlank(param.getEndTime()), OutCommissionRecordEntity::getCreateTime, param.getEndTime())
                .orderByDesc(OutCommissionRecordEntity::getCreateTime)
        );
        // PageInfo reads the paging totals from the list PageHelper returned.
        PageInfo<OutCommissionRecordEntity> page = new PageInfo<>(list);
        return ResponseData.success(page);
    }

    /**
     * 导出委托书列表
     * @param param
     */
    @Override
    public void exportRecord(HttpServletResponse response, OutCommissionRecordEntity param) {
        // Export is paged too, and it filters only by tenant, patient and time range.
        PageHelper.startPage(param.getCurrent(), param.getSize());
        List<OutCommissionRecordEntity> list = commissionRecordMapper.selectList(Wrappers.<OutCommissionRecordEntity>lambdaQuery()
                .eq(param.getTenantId() != null, OutCommissionRecordEntity::getTenantId, param.getTenantId())
                .eq(param.getPatientId() != null, OutCommissionRecordEntity::getPatientId, param.getPatientId())
                .ge(StringUtil.isNotBlank(param.getStartTime()), OutCommissionRecordEntity::getCreateTime, param.getStartTime())
                .le(StringUtil.isNotBlank(param.getEndTime()), OutCommissionRecordEntity::getCreateTime, param.getEndTime())
                .orderByDesc(OutCommissionRecordEntity::getCreateTime)
        );
        // The condition is the row count above 100; e.g. a page of 150 rows gives a 400 code with
        // a message that names 150 and asks for a narrower time range.
        ExceptionUtils.createException(log,list.size() > 100, "400","每次导出数据不能大于100条，当前条数 "+list.size()+" ,请调整时间区间！");
        List<ExportCommissionRecordVo> exportList = BeanUtil.copyList(list, ExportCommissionRecordVo.class);
        exportList.forEach(item -> {
            String commissionImg = item.getCommissionImg();
            if (StringUtil.isNotBlank(commissionImg)){
                URL url;
                try {
                    // A malformed link throws here; the empty catch swallows it, so the row is
                    // exported without commissionImgUrl.
                    url = new URL(item.getCommissionImg());
                    // only images on the file server of the commission images are opened
                    URL imgServer = new URL(imgBaseUrl);
                    // Authority covers host and port, so a link to the same host on a different
                    // port does not match.
                    if (url.getProtocol().equals(imgServer.getProtocol()) && Objects.equals(url.getAuthority(), imgServer.getAuthority())) {
                        // Opening and closing the stream checks that the image can be reached; if
                        // it throws, the URL is not set on the row.
                        url.openStream().close();
                        item.setCommissionImgUrl(url);
                    }
                } catch (Exception e) {}
            }
        });
        EasyExcelUtil.exportExcelSheet(response,  "委托书记录 ", "委托书记录", new ExportCommissionRecordVo(), exportList,null);
    }

    /**
     * Splits a list into consecutive chunks of chunkSize; e.g. 7 items with size 3 give chunks of
     * 3, 3 and 1. A null or empty list, or a size of 0 or less, gives an empty list.
     */
    public static <T> List<List<T>> splitIntoFixedSizeLists(List<T> sourceList, int chunkSize) {
        if (CollectionUtils.isEmpty(sourceList) || chunkSize <= 0) {
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<>();
        int totalSize = sourceList.size();

        for (int i = 0; i < totalSize; i += chunkSize) {
            // 按固定大小切分，不足部分自动取到列表末尾
            List<T> subList = sourceList.subList(i, Math.min(i + chunkSize, totalSize));
            // 新建列表避免引用原列表，防止原列表修改导致切分结果变化
            result.add(new ArrayList<>(subList));
        }

        return result;
    }
}
