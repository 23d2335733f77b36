/*
 * Maps the out_commission_record table, one row per patient authorisation image, and also serves
 * as the query object for listing those records by time range and page.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A patient's signed letter of commission (authorisation), kept as an image.
 */
@Data
@TableName("out_commission_record")
public class OutCommissionRecordEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private Integer patientId;
    private String patientName;
    private String patientPhone;
    private String patientCardNo;
    private String commissionImg;
    private String createTime;

    /**
     * Not columns: startTime, endTime and the page, which defaults to 1 with 10 rows, serve only
     * as query input.
     */
    @TableField(exist = false)
    private String startTime;
    @TableField(exist = false)
    private String endTime;
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
