package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A follow-up task: a patient to be called about a drug whose medication ends.
 */
@Data
@TableName("out_follow_up_tasks")
public class OutFollowUpTasksEntity {

    /**
     * The database assigns the id on insert; it stays null until then.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer followType;
    private Integer status;
    private Integer userId;
    private Integer patientId;
    private Integer tenantId;
    private String drugName;
    private String opdId;
    private String outpatientNo;
    private String followUpDate;
    /**
     * Starts at 0 for the comparison in checkByLast; an entity-based update never writes it, so the
     * reassignment updates (which send a fresh entity) leave the stored days alone.
     */
    @TableField(updateStrategy = FieldStrategy.NEVER)
    private Integer medicationDays = 0;
    private String result;
    private String remark;
    private String createTime;
    private String updateTime;

    /**
     * These three are request fields only: exist = false keeps them out of every generated insert,
     * update and select.
     */
    @TableField(exist = false)
    private Integer reqUserId;
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
