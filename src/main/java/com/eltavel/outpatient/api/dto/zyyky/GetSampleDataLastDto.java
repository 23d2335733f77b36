package com.eltavel.outpatient.api.dto.zyyky;

import lombok.Data;

import java.util.List;

/**
 * Query for a user's health-data samples: the latest of some types, or one type within a date range.
 */
@Data
public class GetSampleDataLastDto {

    private Integer tenantId;
    private String openUserId;
    /**
     * Several types select the latest samples; dataType with the two dates selects one ranged
     * type.
     */
    private List<String> dataTypes;
    private String dataType;
    private String startDate;
    private String endDate;
}
