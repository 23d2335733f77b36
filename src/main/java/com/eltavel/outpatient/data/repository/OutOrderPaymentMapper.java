/*
 * Statements for the large screen and yearly income, on top of BaseMapper's CRUD for payments.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.order.OutOrderPayment;
import com.eltavel.outpatient.api.vo.netHospital.KeyValueStringVo;
import com.eltavel.outpatient.api.vo.netHospital.NdzsrVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface OutOrderPaymentMapper extends BaseMapper<OutOrderPayment> {

    /**
     * Takes the tenant id as a String, unlike the Integer tenant ids of the other mappers.
     */
    String querySr(@Param("tenantId") String tenantId, @Param("currentMonth") String currentMonth);

    String queryJzrc(@Param("tenantId") String tenantId);

    String queryKfsl(@Param("tenantId") String tenantId, @Param("currentMonth") String currentMonth);

    List<NdzsrVo> queryndzsrList(@Param("tenantId") String tenantId);

    List<KeyValueStringVo> queryJzrcList();

    /**
     * Takes the diseases as one String, not a list.
     */
    List<KeyValueStringVo> queryInfo(@Param("diseases") String diseases);
}
