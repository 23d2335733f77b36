package com.eltavel.outpatient.api.vo.thirdUseDrugVerify;

import java.util.List;
import lombok.Data;

/**
 * Result of the rational-drug-use check: passed, and a warning per problem drug.
 */
@Data
public class RationDrugUseVo {

    private String mainId;
    private List<String> prescriptionNos;
    private Boolean passed;
    private List<Warning> warnings;

    /**
     * Static, so Jackson can build a Warning without an enclosing RationDrugUseVo.
     */
    @Data
    public static class Warning {
        private String drugCode;
        private String drugName;
        private String message;
    }
}
