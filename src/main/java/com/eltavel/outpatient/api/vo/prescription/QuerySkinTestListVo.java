/*
 * Lombok data bean for one skin-test row, linking a drug of a prescription and visit to the
 * ordering doctor, the operator who performed it, its status, result and times.
 */
package com.eltavel.outpatient.api.vo.prescription;

import java.util.Date;
import lombok.Data;

/**
 * Skin test list row.
 */
@Data
public class QuerySkinTestListVo {
    private Integer id;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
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
    private Date performTime;
    private Date createTime;
}
