package com.eltavel.outpatient.api.vo.thirdUseDrugVerify;

import lombok.Data;

/**
 * Result of the rational-drug-use check.
 */
@Data
public class RationDrugUseVo {
}
