/*
 * Maps each row of out_icd_item to a Lombok data object through MyBatis-Plus; IdType.AUTO leaves
 * the id to the database, which fills id in after an insert.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * An ICD diagnosis item of a tenant; status 1 normal, 0 deleted.
 */
@Data
@TableName("out_icd_item")
public class OutIcdItem {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String icdCode;
    private String icdName;
    private String icdNamePinyin;
    private String diagnosticType;
    private String medicalInsuranceDiagnosisType;
    /**
     * Declared as Byte, so a test such as Integer.valueOf(1).equals(status) is always false;
     * compare with a Byte, for example Byte.valueOf((byte) 1).
     */
    private Byte status;
    private Date createTime;
    private Date updateTime;
}
