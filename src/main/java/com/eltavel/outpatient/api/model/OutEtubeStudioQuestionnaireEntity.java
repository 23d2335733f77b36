/*
 * Maps the out_etube_studio_questionnaire table: a named questionnaire of a studio with a string
 * delete flag and creator and updater audit fields.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A questionnaire of an Etube studio.
 */
@Data
@TableName("out_etube_studio_questionnaire")
public class OutEtubeStudioQuestionnaireEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String studioCode;
    private String name;
    private String delFlag;
    private Integer createId;
    private String createTime;
    private Integer updateId;
    private String updateTime;

    /**
     * Paging input, defaulting to page 1 with 10 rows, excluded from the table by exist = false.
     */
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
