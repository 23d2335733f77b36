/*
 * Maps each visit row of the admission table through MyBatis-Plus; the database assigns id on
 * insert, and createTime is held as text rather than a Date.
 */
package com.eltavel.outpatient.api.model.admission;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * An outpatient visit (admission).
 */
@Data
@TableName("admission")
public class AdmissionEntity {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    /**
     * The visit number; prescriptions, orders, diagnoses and skin records in this package each
     * carry an outpatientNo field of the same name.
     */
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private Integer doctorId;
    private String doctorName;
    private Integer deptId;
    private String deptName;
    private String orderNo;
    private Integer status;
    private String createTime;
}
