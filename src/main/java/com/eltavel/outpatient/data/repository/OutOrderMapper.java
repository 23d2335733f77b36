/*
 * Adds order reads to BaseMapper's CRUD: items for discount checks, the fee management list, fee
 * details by visit, patient, order or item, and a patient's orders.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.dto.order.FeeManagemenDto;
import com.eltavel.outpatient.api.dto.order.QueryFeeDetailsDto;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.model.order.WisOutOrder;
import com.eltavel.outpatient.api.vo.order.CheckDiscountVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeDetailsVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeManagementVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeOrderPaidItemsVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface OutOrderMapper extends BaseMapper<OutOrder> {

    List<CheckDiscountVo> selectTreatmentListByOrderNos(@Param("tenantId") Integer tenantId, @Param("orderNos") List<String> orderNos);

    List<QueryFeeManagementVo> feeManagement(FeeManagemenDto dto);

    /**
     * Returns a single object, so the statement must yield at most one top-level result or MyBatis
     * raises an error; the same holds for the other single-object queries.
     */
    QueryFeeDetailsVo queryFeeDetails(QueryFeeDetailsDto dto);

    QueryFeeDetailsVo queryFeeDetailsByPatientId(QueryFeeDetailsDto dto);

    List<QueryFeeDetailsVo> queryFeeDetailsByPId(QueryFeeDetailsDto dto);

    List<QueryFeeOrderPaidItemsVo> queryFeeDetailsByProjectID(QueryFeeDetailsDto dto);

    QueryFeeDetailsVo queryFeeDetailsByOrderNo(QueryFeeDetailsDto dto);

    QueryFeeDetailsVo queryItemInfoByOutpatientNo(QueryFeeDetailsDto dto);

    /**
     * The tenant is bound as tenant, not tenantId as elsewhere in this mapper.
     */
    List<WisOutOrder> queryOrderByPatientId(@Param("patientId") Integer patientId, @Param("tenant") Integer tenant);
}
