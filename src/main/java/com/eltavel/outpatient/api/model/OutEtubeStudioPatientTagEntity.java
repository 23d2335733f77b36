/*
 * Maps the out_etube_studio_patient_tag table, keeping each patient tag with its creator and
 * deleter ids and their times as strings.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A tag on a studio patient; delFlag "0" is live, "1" deleted.
 */
@Data
@TableName("out_etube_studio_patient_tag")
public class OutEtubeStudioPatientTagEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer patientId;
    private String tagName;
    /**
     * A string "0" or "1", unlike the Integer delFlag of questionnaire records, so compare it with
     * equals.
     */
    private String delFlag;
    private Integer createUserId;
    private String createTime;
    private Integer delUserId;
    private String delTime;
}
