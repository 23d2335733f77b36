package com.eltavel.outpatient.api.vo.netHospital;

import java.math.BigDecimal;
import lombok.Data;

/**
 * Drug sales statistics.
 */
@Data
public class DrugStatisticsVo {
    private String startDate;
    private String endDate;
    private Integer prescriptionCount;
    private Integer patientCount;
    private Integer drugKinds;
    private BigDecimal totalQuantity;
    private BigDecimal totalAmount;
}
