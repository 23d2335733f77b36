/*
 * Keeps customer-service-to-patient assignments and moves the matching open follow-up tasks with
 * them. Tasks are changed through MyBatis-Plus updates that set the task's userId for the given
 * patients within the tenant and status 1. Save first deletes the assignment and, only if
 * something was deleted, reassigns the patients' tasks; then it inserts the assignment again. The
 * bulk update can take its patient list from every assignment of the old user. Import rewrites
 * known group labels to fixed names and inserts the rows one by one.
 */
package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutCustomerServiceSettingsEntity;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import com.eltavel.outpatient.api.model.OutFollowUpTasksEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.data.repository.OutCustomerServiceSettingsMapper;
import com.eltavel.outpatient.data.repository.OutFollowUpSettingsMapper;
import com.eltavel.outpatient.data.repository.OutFollowUpTasksMapper;
import com.eltavel.outpatient.web.service.OutCustomerServiceSettingsService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OutCustomerServiceSettingsServiceImpl implements OutCustomerServiceSettingsService {

    @Resource
    private OutCustomerServiceSettingsMapper outCustomerServiceSettingsMapper;

    @Autowired
    private OutFollowUpTasksMapper tasksMapper;

    @Resource
    private OutFollowUpSettingsMapper outFollowUpSettingsMapper;
    @Override
    public void outCustomerServiceSettingsSave(OutCustomerServiceSettingsEntity entity) {
        //先删除此对接数据
        int i = outCustomerServiceSettingsMapper.outCustomerServiceSettingsDelete(entity);
        // A positive delete count means an assignment existed, and only then are the patients'
        // open tasks moved to the new userId.
        if (i>0) {
            OutFollowUpTasksEntity tasksEntity = new OutFollowUpTasksEntity();
            tasksEntity.setUserId(entity.getUserId());
            List<Integer> patientIds = entity.getPatientIds();
            if (patientIds != null && patientIds.size() > 0) {
                // The patient ids are turned into strings before they go into the IN list.
                List<String> collect = patientIds.stream().map(id -> id + "").collect(Collectors.toList());
                // With an entity argument, MyBatis-Plus by default sets only its non-null fields,
                // so here only userId changes.
                tasksMapper.update(tasksEntity, Wrappers.<OutFollowUpTasksEntity>lambdaUpdate()
                        .in(OutFollowUpTasksEntity::getPatientId, collect)
                        .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId())
                        .eq(OutFollowUpTasksEntity::getStatus, 1));
            }

        }
        //重新保存对接数据
        outCustomerServiceSettingsMapper.outCustomerServiceSettingsSave(entity);
    }


    @Override
    public PageInfo<OutCustomerServiceSettingsEntity> outCustomerServiceSettingsSelect(OutCustomerServiceSettingsEntity entity) {

        Integer current = entity.getCurrent();
        Integer size = entity.getSize();
        // Paging applies to the queryPatientByUserId query that follows.
        PageHelper.startPage(current, size);

        List<OutCustomerServiceSettingsEntity> list = outCustomerServiceSettingsMapper.queryPatientByUserId(entity);
        PageInfo<OutCustomerServiceSettingsEntity> pageInfo = new PageInfo<>(list);

        return pageInfo;
    }

    /**
     * 批量修改对接信息
     * @param entity
     */
    @Override
    public void outCustomerServiceSettingsUpdate(OutCustomerServiceSettingsEntity entity) {
        // The task userId starts as userId and becomes newUserId when no patient ids are given.
        OutFollowUpTasksEntity tasksEntity = new OutFollowUpTasksEntity();
        tasksEntity.setUserId(entity.getUserId());
        List<Integer> patientIds = entity.getPatientIds();
        // With no ids, the old user's assignments in this tenant are read before the assignment
        // update below runs, and their patient ids are used.
        if (patientIds == null || patientIds.size() == 0){//传来为空,默认抽取全部传来的客服的患者
            Integer oldUserId = entity.getOldUserId();
            tasksEntity.setUserId(entity.getNewUserId());

            List<OutCustomerServiceSettingsEntity> list = outCustomerServiceSettingsMapper.selectList(Wrappers.<OutCustomerServiceSettingsEntity>lambdaQuery()
                    .eq(OutCustomerServiceSettingsEntity::getUserId, oldUserId)
                    .eq(OutCustomerServiceSettingsEntity::getTenantId,entity.getTenantId()));
            patientIds = list.stream().map(item -> item.getPatientId())
                    .collect(Collectors.toList());
        }
        List<String> collect = patientIds.stream().map(id -> id + "").collect(Collectors.toList());

        outCustomerServiceSettingsMapper.outCustomerServiceSettingsUpdate(entity);

        // Only tasks with status 1 in the tenant for the collected patients are reassigned.
        tasksMapper.update(tasksEntity, Wrappers.<OutFollowUpTasksEntity>lambdaUpdate()
                .in(OutFollowUpTasksEntity::getPatientId, collect)
                .eq(OutFollowUpTasksEntity::getTenantId, entity.getTenantId())
                .eq(OutFollowUpTasksEntity::getStatus,1));
    }

    /**
     * 删除客服与患者对接信息
     * @param entity
     */
    @Override
    public void outCustomerServiceSettingsDelete(OutCustomerServiceSettingsEntity entity) {
        outCustomerServiceSettingsMapper.outCustomerServiceSettingsDelete(entity);
    }

    @Override
    public ResponseData importPatient(List<OutFollowUpSettingsImportVo> list) {


        // A row with a null group is skipped, and a label outside the three cases keeps its value.
        list.forEach(item -> {
            String group = item.getGroup();
            if (group == null) {
                return;
            }
            switch (group){
                case "第一组":
                    item.setGroup("王小明");
                    break;
                case "第二组":
                    item.setGroup("陈佳怡");
                    break;
                case "第三组":
                    item.setGroup("赵文静");
                    break;
            }

        });

        // Each row is inserted by its own mapper call, and its index is printed to standard
        // output.
        for (int i=0;i<list.size();i++){
            OutFollowUpSettingsImportVo param = list.get(i);
            outCustomerServiceSettingsMapper.importPatient(param);
            System.out.println("当前索引："+i);

        }
        return null;
    }


}
