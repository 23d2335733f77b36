package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * Filter of the fee detail queries.
 */
@Data
public class QueryFeeDetailsDto {
    private Integer tenantId;
    private Integer patientId;
    private String orderNo;

    private String outpatientNo;
    /**
     * Payment status value as PaymentStatusEnum defines it: 0, 1 or 2.
     */
    private Integer paymentStatus;
}
