package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * Filter of the order queries of one visit.
 */
@Data
public class QueryOrderDto {

    private String outpatientNo;
    private String prescriptionNo;
    private String mainId;
    /**
     * This is an Integer, whereas OrderTypeEnum keeps its values as strings.
     */
    private Integer orderType;
}
