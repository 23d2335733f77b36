/*
 * Maps the out_etube_studio_questionnaire_record table, each row linking a studio, a patient and a
 * user, with the id and time of the last update.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A questionnaire pushed to a studio patient; delFlag 0 is live, 1 deleted.
 */
@Data
@TableName("out_etube_studio_questionnaire_record")
public class OutEtubeStudioQuestionnaireRecordEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String studioCode;
    private Integer patientId;
    private Integer userId;
    /**
     * An Integer here, unlike the string delFlag of questionnaires and tags, so compare it with 0
     * and 1 rather than "0" and "1".
     */
    private Integer delFlag;
    private String createTime;
    private Integer updateId;
    private String updateTime;

    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
