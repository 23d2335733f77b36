/*
 * Maps each skin-test row of out_skin_records through MyBatis-Plus, tying a drug of a prescription
 * to the visit and to the person who performed the test.
 */
package com.eltavel.outpatient.api.model.medicalRecord;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * A skin test of a prescribed drug; status 0 pending, 1 performed.
 */
@Data
@TableName("out_skin_records")
public class OutSkinRecords {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    /**
     * Holds the mainId that OutPrescription uses to group prescriptions saved together.
     */
    private String mainId;
    private String prescriptionNo;
    private String drugCode;
    private String drugName;
    private Integer doctorId;
    private String doctorName;
    private Integer status;
    private String result;
    private Integer operatorId;
    private String operatorName;
    /**
     * performTime and createTime are java.util.Date, while AdmissionEntity keeps createTime as a
     * String; convert before comparing the two.
     */
    private Date performTime;
    private Date createTime;
}
