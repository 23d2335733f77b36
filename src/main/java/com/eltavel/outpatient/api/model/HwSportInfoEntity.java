/*
 * Stores one measured or status field of a patient's health-data sample in the hw_sport_info
 * table, keyed by an auto-increment id, along with the sample's time span.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One field of one health-data sample of a patient, as fetched from the health-data platform.
 */
@Data
@TableName("hw_sport_info")
public class HwSportInfoEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String patientName;
    private String patientCardNo;
    private String openUserId;
    private String originalDataCollectorId;
    private String dataTypeName;
    private Date startTime;
    private Date endTime;
    private String fieldName;
    private BigDecimal floatValue;
    private String unit;
    private String flag;
    private String execStatus;

    /**
     * exist = false keeps MyBatis-Plus from reading or writing these labels, so they stay null
     * unless the service fills them in.
     */
    @TableField(exist = false)
    private String fieldNameLabel;
    @TableField(exist = false)
    private String execStatusLabel;
}
