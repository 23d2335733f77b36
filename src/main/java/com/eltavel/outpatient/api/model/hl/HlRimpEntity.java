package com.eltavel.outpatient.api.model.hl;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A restricted-indication rule: the diagnosis codes allowed for a medical-insurance project code.
 */
@Data
@TableName("hl_rimp")
public class HlRimpEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String projectCode;
    /**
     * Each row holds one diagnosis code, so a project with several allowed codes has several rows.
     */
    private String diagCode;
}
