package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Etube patient information, queried for a patient's diagnoses.
 */
@Data
@TableName("out_etube_patient_info")
public class OutEtubePatientInfoEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private Integer patientId;

    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
