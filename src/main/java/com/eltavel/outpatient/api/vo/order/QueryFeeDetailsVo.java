package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Fees of a visit (or of a patient): the orders' totals and their fee items.
 */
@Data
public class QueryFeeDetailsVo {
    private Integer tenantId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private String patientCardNo;
    private String medicalRecordNo;
    private String phone;
    private Date regTime;
    private Integer orderCount;
    private BigDecimal totalAmount;
    private String isPrintReg;
    /**
     * OutOrderMapper returns this as one object from most queries, but as a list from
     * queryFeeDetailsByPId.
     */
    private List<QueryFeeDetailsListVo> feeDetailsList;
}
