/*
 * Declares order and fee operations: discount write-off and lookup, and order saving keyed by an
 * OrderTypeEnum. It also covers fee management and fee detail queries by patient, project or order
 * number, payment and registration order updates, and a large-screen summary. Results come back
 * either bare or in ResponseData, sometimes with a PageResult inside, so callers unwrap each
 * method differently.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.dto.order.CheckDiscountDto;
import com.eltavel.outpatient.api.dto.order.FeeManagemenDto;
import com.eltavel.outpatient.api.dto.order.PaymentOrderUpdateDTO;
import com.eltavel.outpatient.api.dto.order.QueryFeeDetailsDto;
import com.eltavel.outpatient.api.dto.order.QueryFeeDetailsListDto;
import com.eltavel.outpatient.api.dto.order.QueryOrderDto;
import com.eltavel.outpatient.api.dto.order.SaveOrderDto;
import com.eltavel.outpatient.api.dto.order.WriteOffDiscountDto;
import com.eltavel.outpatient.api.enums.OrderTypeEnum;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.model.order.WisOutOrder;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.netHospital.LargeScreenVo;
import com.eltavel.outpatient.api.vo.order.CheckDiscountTotalVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeDetailsListVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeDetailsVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeManagementVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeOrderPaidItemsVo;

import java.util.List;

public interface OutOrderService {

	public void writeOffDiscount(WriteOffDiscountDto writeOffDiscountDTO);

	public List<CheckDiscountTotalVo> selectDiscountInfoByPatientId(CheckDiscountDto checkDiscountDTO);

	/**
	 * The OrderTypeEnum is passed apart from the dto, so one SaveOrderDto shape serves every order
	 * type.
	 */
	public void saveOrder(OrderTypeEnum orderTypeEnum, SaveOrderDto saveOrderDto);

	/**
	 * Both arguments are lists, so several order types and prescription numbers are matched in one
	 * call.
	 */
	public List<OutOrder> getOrderListByPrescriptionNos(List<String> orderType, List<String> prescriptionNos);

	ResponseData<PageResult<QueryFeeManagementVo>> feeManagement(FeeManagemenDto queryFeeManagemenDto);
	/**
	 * 查询费用详情
	 *
	 * @param queryFeeDetailsDto 请求对象
	 * @return 查询费用详情响应对象
	 */
	ResponseData<QueryFeeDetailsVo> queryFeeDetails(QueryFeeDetailsDto queryFeeDetailsDto);

	/**
	 * Takes the same QueryFeeDetailsDto as queryFeeDetails. This one returns a single view, while
	 * queryFeeDetailsByPId returns a list.
	 */
	ResponseData<QueryFeeDetailsVo> queryFeeDetailsByPatientId(QueryFeeDetailsDto queryFeeDetailsDto);

	ResponseData<List<QueryFeeDetailsVo>> queryFeeDetailsByPId(QueryFeeDetailsDto queryFeeDetailsDto);

    ResponseData<List<QueryFeeOrderPaidItemsVo>> queryFeePaidDetails(QueryFeeDetailsDto queryFeeDetailsDto);

	/**
	 * 查询费用详情
	 * @param queryFeeDetailsListDto 请求参数
	 * @return 相应结果
	 */
	ResponseData<List<QueryFeeDetailsListVo>> queryFeeDetailsByProjectID(QueryFeeDetailsListDto queryFeeDetailsListDto);

	/**
	 * Takes a list of order numbers, as queryFeeItemByOrderNo does, and returns the list
	 * unwrapped.
	 */
	List<QueryFeeDetailsListVo> queryFeeDetailsByOrderNo(List<String> orderNo);

	List<QueryFeeDetailsListVo> queryFeeItemByOrderNo(List<String> orderNo);

	ResponseData<List<OutOrder>> queryByPresNoAndOutNo(QueryOrderDto queryOrderDto);

	ResponseData<List<OutOrder>> queryByMainIdAndOutNo(QueryOrderDto queryOrderDto);

	/**
	 * Both arguments are Integers, the second named tenant.
	 */
	ResponseData<List<WisOutOrder>> queryByWaitPayByPatientId(Integer patientId, Integer tenant);

	ResponseData<QueryFeeDetailsVo> wisQueryFeeDetailsByOrderNo(QueryFeeDetailsDto queryFeeDetailsDto);

    /**
     * regOrderUpdate takes the same PaymentOrderUpdateDTO.
     */
    ResponseData paymentOrderUpdate(PaymentOrderUpdateDTO paymentOrderUpdateDTO);
    ResponseData regOrderUpdate(PaymentOrderUpdateDTO paymentOrderUpdateDTO);

    ResponseData<QueryFeeDetailsVo> queryItemInfoByOutpatientNo(QueryFeeDetailsDto dto);

	/**
	 * The patient id here is a String, while other patient lookups in this document use Integer.
	 */
	List<OutOrder> queryFirstVisitByPatientId(String patientId);

	/**
	 * Takes no arguments and returns the view directly.
	 */
	LargeScreenVo queryLargeScreenInfo();

}
