package com.eltavel.outpatient.api.model.prescription;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * A prescription of a visit; main_id groups the prescriptions of one save.
 */
@Data
@TableName("out_prescription")
public class OutPrescription {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer status;
}
