/*
 * Maps each row of out_order_payment through MyBatis-Plus: the total, the actual payment, the
 * payment codes, the channel and transaction number, and the checker.
 */
package com.eltavel.outpatient.api.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A payment covering the orders of one payment order number.
 */
@Data
@TableName("out_order_payment")
public class OutOrderPayment {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer tenantId;
    /**
     * Shared with the OutOrder rows it pays and with their OutOrderPaymentRecord rows.
     */
    private String payOrderNo;
    private BigDecimal totalAmount;
    private BigDecimal actualPayment;
    /**
     * Type, method, status and settlement are integer codes; the code here gives no meaning to
     * their values.
     */
    private Integer paymentType;
    private Integer paymentMethod;
    private Integer paymentStatus;
    private Integer settlementMethod;
    private String payChannel;
    private String paymentTransactionNo;
    private Date paymentTime;
    private Integer checkerId;
    private String checkerName;
    private Integer status;
}
