package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * Filter of the fee detail queries.
 */
@Data
public class QueryFeeDetailsDto {

    private String outpatientNo;
    private Integer paymentStatus;
}
