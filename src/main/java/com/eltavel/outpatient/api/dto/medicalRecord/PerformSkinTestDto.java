package com.eltavel.outpatient.api.dto.medicalRecord;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Request to record the result of a pending skin test.
 */
@Data
public class PerformSkinTestDto {

    /**
     * Identifies the skin test record; null fails validation.
     */
    @NotNull(message = "皮试记录id不能为空")
    private Integer id;
    /**
     * A blank or whitespace-only result fails validation.
     */
    @NotBlank(message = "皮试结果不能为空")
    private String result;
    private Integer tenantId;
    private Integer operatorId;
    private String operatorName;
}
