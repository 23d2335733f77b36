package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

import java.math.BigDecimal;

/**
 * One fee item of an order: a drug, a treatment or the registration fee.
 */
@Data
public class QueryFeeDetailsListVo {
    private String orderNo;
    private String orderType;

    private String name;
    private String spec;
    private String insuranceDrugCode;
    private String medicalInsuranceCode;
    private String medicalInsuranceName;
    private String level;
    private BigDecimal quantity;
    private Integer quantityPerSticker;
    private Integer numberOfStickers;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
    /**
     * Payment state is kept per item, so items of one order listing may differ in it.
     */
    private Integer paymentStatus;
}
