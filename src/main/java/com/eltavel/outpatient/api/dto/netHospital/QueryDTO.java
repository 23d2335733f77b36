package com.eltavel.outpatient.api.dto.netHospital;

import lombok.Data;

/**
 * Query of drug sales statistics.
 */
@Data
public class QueryDTO {
    /**
     * Dates are plain strings; their format is not checked here.
     */
    private String startDate;
    private String endDate;
}
