/*
 * Generic BaseMapper CRUD over payment records, nothing declared here.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.order.OutOrderPaymentRecord;

public interface OutOrderPaymentRecordMapper extends BaseMapper<OutOrderPaymentRecord> {
}
