/*
 * Maps each row of the patient table through MyBatis-Plus; birthday and createTime are text, and
 * the diagnosis list travels with the object without being stored.
 */
package com.eltavel.outpatient.api.model.patient;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.List;

/**
 * A patient on file.
 */
@Data
@TableName("patient")
public class PatientEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String name;
    private String cardType;
    private String cardNo;
    private String sex;
    private Integer age;
    private String birthday;
    private String tel;
    private String openUserId;
    private Integer etubePushType;
    private String remark;
    /**
     * Kept as a String, not a Date, like createTime on AdmissionEntity.
     */
    private String createTime;

    /**
     * exist = false, so selects leave it null and inserts and updates never write it.
     */
    @TableField(exist = false)
    private List<String> diagnosis;
}
