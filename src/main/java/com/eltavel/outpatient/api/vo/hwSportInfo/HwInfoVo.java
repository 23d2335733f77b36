package com.eltavel.outpatient.api.vo.hwSportInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * One sample point from the health-data platform; times are nanosecond timestamps.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HwInfoVo {

    /**
     * Nanosecond text; divide by 1,000,000 for milliseconds, so 5,000,000,000 ns is 5,000 ms.
     */
    private String startTime;
    private String endTime;
    private String dataTypeName;
    private String originalDataCollectorId;
    private List<HwDetailVo> value;
}
