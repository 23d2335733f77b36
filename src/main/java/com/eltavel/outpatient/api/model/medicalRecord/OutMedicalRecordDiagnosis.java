/*
 * Maps each row of out_medical_record_diagnosis through MyBatis-Plus.
 */
package com.eltavel.outpatient.api.model.medicalRecord;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A diagnosis of an outpatient visit's medical record.
 */
@Data
@TableName("out_medical_record_diagnosis")
public class OutMedicalRecordDiagnosis {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String outpatientNo;
    /**
     * Code and name are kept as text, with no OutIcdItem id, so a later change to an ICD item row
     * does not reach diagnoses already saved.
     */
    private String icdCode;
    private String icdName;
}
