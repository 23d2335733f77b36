/*
 * Maps notice rows of out_anasugar_notice and also serves as the query request for them, carrying
 * a time range and paging in the same object.
 */
package com.eltavel.outpatient.api.model.anasugar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A blood-sugar control notice sent to a phone number.
 */
@Data
@TableName("out_anasugar_notice")
public class OutAnasugarNoticeEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String tel;
    private String type;
    private String content;
    private String createTime;

    /**
     * startTime, endTime, current and size are request values only; exist = false keeps
     * MyBatis-Plus from reading or writing them as columns.
     */
    @TableField(exist = false)
    private String startTime;
    @TableField(exist = false)
    private String endTime;
    /**
     * Paging defaults to page 1 with 10 rows when the request sets neither.
     */
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
