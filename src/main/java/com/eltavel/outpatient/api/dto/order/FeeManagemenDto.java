package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

/**
 * Filter and page of the fee management list.
 */
@Data
public class FeeManagemenDto {
    private Integer tenantId;
    private String outpatientNo;
    private String patientName;

    /**
     * Time bounds are plain strings; their format is not checked here.
     */
    private String starTime;
    private String endTime;
    private Integer current = 1;
    private Integer size = 10;
}
