package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of the fee management list: the orders of one visit, totalled.
 */
@Data
public class QueryFeeManagementVo {
    private Integer tenantId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String medicalRecordNo;
    private String phone;
    private String deptName;
    private String doctorName;
    private Date regTime;
    private Integer orderCount;
    private BigDecimal totalAmount;
    /**
     * Each amount is set on its own; the class derives none of them from the others.
     */
    private BigDecimal paidAmount;
    private BigDecimal unpaidAmount;
    private Date lastOrderTime;
}
