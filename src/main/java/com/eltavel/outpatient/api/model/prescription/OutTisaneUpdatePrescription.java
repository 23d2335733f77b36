/*
 * Request body for reviewing a decoction prescription: the prescription number, the review status
 * and an optional opinion.
 */
package com.eltavel.outpatient.api.model.prescription;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Review update of a decoction (tisane) prescription.
 */
@Data
public class OutTisaneUpdatePrescription {
    @NotBlank(message = "处方编号不能为空")
    private String prescriptionNo;
    @NotNull(message = "审核状态不能为空")
    private Integer reviewStatus;
    private String reviewOpinion;
    private Integer tenantId;
}
