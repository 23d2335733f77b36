/*
 * Maps the out_etube_studio_doctor table, linking a system user of a tenant to a hospital code, a
 * doctor code and an invite code.
 */
package com.eltavel.outpatient.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A doctor of an Etube studio.
 */
@Data
@TableName("out_etube_studio_doctor")
public class OutEtubeStudioDoctorEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private Integer userId;
    private String hospitalCode;
    private String doctorCode;
    private String inviteCode;

    /**
     * Paging input only, defaulting to page 1 with 10 rows; these are not columns.
     */
    @TableField(exist = false)
    private Integer current = 1;
    @TableField(exist = false)
    private Integer size = 10;
}
