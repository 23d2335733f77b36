/*
 * Maps the out_etube_studio_patient table; each row links a patient id to a studio code.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A patient's membership of an Etube studio.
 */
@Data
@TableName("out_etube_studio_patient")
public class OutEtubeStudioPatientEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer patientId;
    private String studioCode;

    /**
     * Paging input that MyBatis-Plus ignores; defaults to page 1 with 10 rows.
     */
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
