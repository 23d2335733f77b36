package com.eltavel.outpatient.api.dto.prescription;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Check whether a doctor may prescribe a drug of the given open level.
 */
@Data
public class CheckDrugOpenLevelDto {

    /**
     * Name and open level are required; tenant and doctor ids are not validated.
     */
    @NotBlank(message = "药品名称不能为空")
    private String drugName;
    @NotNull(message = "药品开药等级不能为空")
    private Integer openLevel;
    private Integer tenantId;
    private Integer doctorId;
}
