/*
 * Lombok data bean with a prescription count and the summed quantity and amount of drug sales.
 */
package com.eltavel.outpatient.api.vo.netHospital;

import java.math.BigDecimal;
import lombok.Data;

/**
 * Drug sales statistics.
 */
@Data
public class DrugStatisticsVo {
    private Integer prescriptionCount;
    private BigDecimal totalQuantity;
    private BigDecimal totalAmount;
}
