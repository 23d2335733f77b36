package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * Asks for the fee items of one order.
 */
@Data
public class QueryFeeDetailsListDto {

    /**
     * The only filter; it carries no validation annotation, so it may be null.
     */
    private String orderNo;
}
