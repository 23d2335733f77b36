/*
 * Maps the out_customer_service_settings table, linking a staff user to a patient within a tenant,
 * and also carries query and batch-change input that is never persisted.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.List;

/**
 * The service staff member who follows up a patient.
 */
@Data
@TableName("out_customer_service_settings")
public class OutCustomerServiceSettingsEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer userId;
    private Integer patientId;
    private String changeRecord;
    private String updateTime;
    private Integer tenantId;
    private Integer enable;
    private Integer switchs;

    /**
     * Non-column fields: a batch of patient ids, old and new user ids, a task date, and the page
     * (default 1 with 10 rows).
     */
    @TableField(exist = false)
    private List<Integer> patientIds;
    @TableField(exist = false)
    private Integer oldUserId;
    @TableField(exist = false)
    private Integer newUserId;
    @TableField(exist = false)
    private String taskDate;
    /**
     * Patient details for display; exist = false keeps MyBatis-Plus from mapping them to this
     * table.
     */
    @TableField(exist = false)
    private String patientName;
    @TableField(exist = false)
    private String cardNo;
    @TableField(exist = false)
    private String tel;
    @TableField(exist = false)
    private String sex;
    @TableField(exist = false)
    private Integer age;
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
