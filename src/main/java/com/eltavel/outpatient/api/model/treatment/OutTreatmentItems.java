package com.eltavel.outpatient.api.model.treatment;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

/**
 * A treatment item ordered in a visit; its id is the prescription number of its order.
 */
@Data
@TableName("out_treatment_items")
public class OutTreatmentItems {

    /**
     * This id is also the prescription number of the item's order, so that number is known only
     * after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    private String outpatientNo;
    private String itemsCode;
    private String name;
    private BigDecimal quantity;
    private BigDecimal unitPriceAmount;
    private BigDecimal totalAmount;
    private Integer status;
}
