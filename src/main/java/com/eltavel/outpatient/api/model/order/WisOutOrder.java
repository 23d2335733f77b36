package com.eltavel.outpatient.api.model.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An unpaid order of a patient, as the self-service payment machine lists it.
 */
@Data
public class WisOutOrder {
    /**
     * There is no table mapping, because deptName and doctorName are not columns of OutOrder and a
     * query fills them.
     */
    private Integer id;
    private Integer tenantId;
    private String orderNo;
    private String orderType;
    private String orderEntryName;
    private String outpatientNo;
    private String prescriptionNo;
    private Integer patientId;
    private String patientName;
    private String deptName;
    private String doctorName;
    private BigDecimal totalAmount;
    private Integer paymentStatus;
    private Date regTime;
    private Date createTime;
}
