/*
 * Maps each row of out_order_payment_record through MyBatis-Plus; each row records one payment
 * operation, with its amounts, quantity, status codes and checker.
 */
package com.eltavel.outpatient.api.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A payment operation on one order.
 */
@Data
@TableName("out_order_payment_record")
public class OutOrderPaymentRecord {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    /**
     * Carries both orderNo and payOrderNo, so one record links a single OutOrder to the
     * OutOrderPayment it was settled under.
     */
    private String orderNo;
    private String payOrderNo;
    private String transactionNumber;
    private Integer operationType;
    /**
     * BigDecimal amounts; compare with compareTo, because 5.0 and 5.00 are not equal under equals.
     */
    private BigDecimal amount;
    private BigDecimal totalAmount;
    private BigDecimal actualPayment;
    private Integer quantity;
    private Integer paymentType;
    private Integer paymentMethod;
    private Integer paymentStatus;
    private Integer deliveryStatus;
    private Date paymentTime;
    private Integer checkerId;
    private String checkerName;
    private Integer status;
}
