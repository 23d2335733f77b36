/*
 * Manages outpatient orders and their payments. It looks up a patient's coupons on the central
 * platform at baseUrl and prices each line of the given orders under each coupon. It also writes a
 * chosen coupon off against one order, creates or updates orders keyed by prescription number, and
 * builds fee listings by routing each order type to prescription drug rows, treatment detail rows
 * or treatment item rows. Payment callbacks move pending orders, their payment records and the
 * payment summary row to completed, matched by the pay order number, and may trigger receipt
 * printing. The remaining methods are mapper-backed queries and the aggregates for a display
 * screen.
 */
package com.eltavel.outpatient.web.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.constants.BusinessConstant;
import com.eltavel.outpatient.api.dto.order.CheckDiscountDto;
import com.eltavel.outpatient.api.dto.order.DiscountDetailDto;
import com.eltavel.outpatient.api.dto.order.FeeManagemenDto;
import com.eltavel.outpatient.api.dto.order.PaymentOrderUpdateDTO;
import com.eltavel.outpatient.api.dto.order.QueryFeeDetailsDto;
import com.eltavel.outpatient.api.dto.order.QueryFeeDetailsListDto;
import com.eltavel.outpatient.api.dto.order.QueryOrderDto;
import com.eltavel.outpatient.api.dto.order.SaveOrderDto;
import com.eltavel.outpatient.api.dto.order.WriteOffDiscountDto;
import com.eltavel.outpatient.api.enums.DeliveryStatusEnum;
import com.eltavel.outpatient.api.enums.DiscountCheckStatusEnum;
import com.eltavel.outpatient.api.enums.DiscountTypeEnum;
import com.eltavel.outpatient.api.enums.OperationTypeEnum;
import com.eltavel.outpatient.api.enums.OrderSettleTypeEnum;
import com.eltavel.outpatient.api.enums.OrderTypeEnum;
import com.eltavel.outpatient.api.enums.OutOrderStatusEnum;
import com.eltavel.outpatient.api.enums.OutpatientDataStatusEnum;
import com.eltavel.outpatient.api.enums.PaymentMethodEnum;
import com.eltavel.outpatient.api.enums.PaymentStatusEnum;
import com.eltavel.outpatient.api.enums.PaymentTypeEnum;
import com.eltavel.outpatient.api.enums.SettlementMethodEnum;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.model.order.OutOrderPayment;
import com.eltavel.outpatient.api.model.order.OutOrderPaymentRecord;
import com.eltavel.outpatient.api.model.order.WisOutOrder;
import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import com.eltavel.outpatient.api.model.treatment.OutTreatmentDetails;
import com.eltavel.outpatient.api.model.treatment.OutTreatmentItems;
import com.eltavel.outpatient.api.sysModel.request.SysEasyEntity;
import com.eltavel.outpatient.api.util.BeanUtil;
import com.eltavel.outpatient.api.util.ExceptionUtils;
import com.eltavel.outpatient.api.util.PageResult;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.util.StringUtil;
import com.eltavel.outpatient.api.util.UUIDUtils;
import com.eltavel.outpatient.api.vo.netHospital.DiseaseVo;
import com.eltavel.outpatient.api.vo.netHospital.KeyValueStringVo;
import com.eltavel.outpatient.api.vo.netHospital.LargeScreenVo;
import com.eltavel.outpatient.api.vo.netHospital.NdzsrVo;
import com.eltavel.outpatient.api.vo.order.CheckDiscountTotalVo;
import com.eltavel.outpatient.api.vo.order.CheckDiscountVo;
import com.eltavel.outpatient.api.vo.order.ConponsPayDetails;
import com.eltavel.outpatient.api.vo.order.CouponVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeDetailsListVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeDetailsVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeManagementVo;
import com.eltavel.outpatient.api.vo.order.QueryFeeOrderPaidItemsVo;
import com.eltavel.outpatient.data.repository.AdmissionMapper;
import com.eltavel.outpatient.data.repository.OutOrderMapper;
import com.eltavel.outpatient.data.repository.OutOrderPaymentMapper;
import com.eltavel.outpatient.data.repository.OutOrderPaymentRecordMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionDrugMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionMapper;
import com.eltavel.outpatient.data.repository.OutTreatmentDetailsMapper;
import com.eltavel.outpatient.data.repository.OutTreatmentItemsMapper;
import com.eltavel.outpatient.web.feign.SdkServiceFeign;
import com.eltavel.outpatient.web.feign.SysServiceFeign;
import com.eltavel.outpatient.web.mvc.exception.RunDisplayException;
import com.eltavel.outpatient.web.mvc.utils.RedisUtil;
import com.eltavel.outpatient.web.service.OutOrderService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Holds no per-call state in fields; everything it reads or writes goes through the injected
 * mappers, the Redis helper, the Feign clients and the baseUrl setting.
 */
@Service
public class OutOrderServiceImpl implements OutOrderService {
    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private OutOrderMapper outOrderMapper;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private OutTreatmentDetailsMapper outTreatmentDetailsMapper;

    @Autowired
    private OutTreatmentItemsMapper outTreatmentItemsMapper;

    @Autowired
    private OutPrescriptionDrugMapper outPrescriptionDrugMapper;

    @Autowired
    private OutPrescriptionMapper outPrescriptionMapper;

    private static Logger log = LoggerFactory.getLogger(OutOrderServiceImpl.class);

    @Autowired
    private OutOrderPaymentMapper outOrderPaymentMapper;
    @Autowired
    private OutOrderPaymentRecordMapper outOrderPaymentRecordMapper;
    /**
     * Used only by paymentOrderUpdate, to request receipt printing for delivery station numbers
     * "2" and "4".
     */
    @Autowired
    private SdkServiceFeign sdkServiceFeign;
    @Autowired
    private SysServiceFeign sysServiceFeign;
    /**
     * Prefix joined with "/coupon/mallConponsPay" and "/coupon/mallConponsPayWriteOff"; both paths
     * begin with a slash, so a trailing slash here would give a double slash in the URLs.
     */
    @Value("${center.baseUrl}")
    private String baseUrl;

    /*调用中台提供的对优惠券进行核销的接口*/
    @Override
    @Transactional(rollbackFor = BusinessException.class)
    public void writeOffDiscount(WriteOffDiscountDto dto) {
        // Runs in two steps: the order row is repriced first and the central write-off is called
        // last. Both happen inside a transaction that rolls back on BusinessException and on
        // unchecked exceptions, so an exception raised by the remote step also undoes the
        // repricing.
        Integer tenantId = dto.getTenantId();
        String operatorName = dto.getOperatorName();
        Integer mallCouponsId = dto.getMallCouponsId();
        Integer payId = dto.getPayId();
        String type = dto.getType();
        String orderNo = dto.getOrderNo();
        //1.先更新订单金额：
        BigDecimal totalAmount = dto.getTotalAmount();
        // Only the presence and non-zero value of the request's totalAmount are checked here; the
        // new amount below is computed from the stored order's totalAmount, not from this value.
        if (totalAmount == null || totalAmount.compareTo(BigDecimal.ZERO) == 0)
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，订单金额不可为空或为0！");
        BigDecimal reductionAmount = dto.getReductionAmount();
        if (reductionAmount == null || reductionAmount.compareTo(BigDecimal.ZERO) == 0)
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，优惠金额不可为空或为0！");

        // The order must match the order number and the NORMAL status, and the tenant when
        // tenantId is given; a null tenantId drops that condition instead of matching a null
        // column. selectOne expects at most one such row.
        OutOrder discountOrder = outOrderMapper.selectOne(Wrappers.<OutOrder>lambdaQuery()
                .eq(tenantId != null, OutOrder::getTenantId, tenantId)
                .eq(OutOrder::getOrderNo, orderNo)
                .eq(OutOrder::getStatus, OutOrderStatusEnum.NORMAL.getValue()));
        if (discountOrder == null)
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，根据项目订单号没有查询到对应的订单！");
        // A stored non-zero actualPreferentialPayment marks an order that already took a coupon,
        // so each order is discounted at most once; the order must also still be pending payment
        // and use the CASH_SELF settlement code.
        BigDecimal actualPreferentialPayment = discountOrder.getActualPreferentialPayment();
        if (actualPreferentialPayment != null && actualPreferentialPayment.compareTo(BigDecimal.ZERO) != 0)
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，检测到该项目已经使用过优惠券！");
        if (!PaymentStatusEnum.PAYMENT_PENDING.getValue().equals(discountOrder.getPaymentStatus()))
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，订单支付状态异常！");
        if (!OrderSettleTypeEnum.CASH_SELF.getCode().equals(discountOrder.getSettleTypeCode()))
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，订单结算编码异常！");

        discountOrder.setActualPreferentialPayment(reductionAmount);
        // Worked example: stored totalAmount 100.00 and reductionAmount 20.00 give 80.00, written
        // alike to amount, orderAmount and totalAmount, while 20.00 goes to
        // actualPreferentialPayment; a reduction of 120.00 would give -20.00 and reach the
        // negative-amount check.
        BigDecimal discountTotalAmount = discountOrder.getTotalAmount().subtract(reductionAmount);
        if (discountTotalAmount.compareTo(BigDecimal.ZERO) < 0)
            ExceptionUtils.createException(log, true, "500", "核销优惠券时，优惠后的订单金额小于0！");
        discountOrder.setAmount(discountTotalAmount);
        discountOrder.setOrderAmount(discountTotalAmount);
        discountOrder.setTotalAmount(discountTotalAmount);
        outOrderMapper.updateById(discountOrder);

        //2.调用中台的核销接口：
        List<DiscountDetailDto> detailList = new ArrayList<>();
        // For the gift-package type the request must carry payDetailId, the id of the single
        // package line being consumed; it is sent with the NO check status and the operator name.
        // For any other type cwoiList is sent as an empty array.
        if (DiscountTypeEnum.LB_DISCOUNT.getValue().equals(type)) {//如果这条订单是使用了礼包券，才可以对礼包券下面所关联的“支付表明细”表进行可用状态的修改
            Integer payDetailId = dto.getPayDetailId();//用于子项核销
            if (payDetailId == null) ExceptionUtils.createException(log, true, "500", "核销优惠券（礼包券）时，支付表明细主键ID不可为空！");
            DiscountDetailDto detailDto = new DiscountDetailDto();
            detailDto.setId(payDetailId);
            detailDto.setCheckStatus(DiscountCheckStatusEnum.NO.getValue());
            detailDto.setOperator(operatorName);
            detailList.add(detailDto);
        }
        JSONObject jsonObject = new JSONObject();
        // payId is sent as "id"; the coupon query fills payId from each coupon's own id, so the
        // same value travels back here.
        jsonObject.put("id", payId);//支付表主键ID
        jsonObject.put("mallCouponsId", mallCouponsId);
        jsonObject.put("destroyQuantity", 1);//	核销数量(固定值1)
        jsonObject.put("destroyStatus", 2);//核销状态(固定值2)
        jsonObject.put("destroyTime", new Date());//销券时间
        jsonObject.put("cwoiList", detailList);
        String msg = jsonObject.toJSONString();

        // The reply is parsed and its code checked, but nothing from it is used afterwards.
        String url = baseUrl + "/coupon/mallConponsPayWriteOff";
        this.getInterfaceResultStr(url, msg);
    }

    /*查询可能可用的优惠券：*/
    @Override
    public List<CheckDiscountTotalVo> selectDiscountInfoByPatientId(CheckDiscountDto dto) {
        // Returns one entry per usable coupon, each holding a separately priced copy of every line
        // on the given orders. An empty order number list returns an empty list before any remote
        // call is made.
        List<CheckDiscountTotalVo> totalVoList = new ArrayList<>();
        //1.根据当前的是否已挂号来判断是否去调用中台接口：
        List<String> orderNos = dto.getOrderNos();
        if (orderNos.isEmpty()) return totalVoList;//if 满足，说明当前还未挂号，弹出空的框框

        //2.调用中台接口得到优惠券信息：
        Integer patientId = dto.getPatientId();
        Integer tenantId = dto.getTenantId();

        JSONObject jsonObject = new JSONObject();
        // The patient id is sent as text under hisPatientId; a null id would become the string
        // "null".
        jsonObject.put("hisPatientId", String.valueOf(patientId));
        String msg = jsonObject.toJSONString();

        String url = baseUrl + "/coupon/mallConponsPay";
        JSONObject resultObject = getInterfaceResultStr(url, msg);
        //解析响应结果：
        JSONArray jsonArray = resultObject.getJSONArray("data");
        // Coupons are read from the "data" array of the reply; fastjson maps each element onto
        // CouponVo by field name.
        List<CouponVo> resultList = jsonArray.toJavaList(CouponVo.class);

        if (resultList.isEmpty()) return totalVoList;
        //3.先过滤出不为空的 “使用方式”、“核销状态”，且再当前系统时间的优惠券：

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        // A coupon survives the filter only when types is non-empty, destroyStatus is exactly "0",
        // and both use times are present, parse as "yyyy-MM-dd HH:mm:ss" and enclose now. Any
        // parse failure drops the coupon without an error, so a time in another layout or without
        // seconds is silently excluded.
        List<CouponVo> couponList = resultList.stream()
                .filter(item -> {
                    try {
                        // 先检查类型是否为空
                        if (StrUtil.isEmpty(item.getTypes())) return false;
                        // 再检查销毁状态
                        if (StrUtil.isEmpty(item.getDestroyStatus()) || !"0".equals(item.getDestroyStatus())) return false;
                        // 检查时间字段是否为空
                        String startStr = item.getUseStartTime();
                        String endStr = item.getUseEndTime();
                        if (StrUtil.isEmpty(startStr) || StrUtil.isEmpty(endStr)) return false;
                        // 尝试解析并比较
                        LocalDateTime start = LocalDateTime.parse(startStr, formatter);
                        LocalDateTime end = LocalDateTime.parse(endStr, formatter);
                        // Both ends are inclusive: a coupon whose start or end time equals now
                        // still passes.
                        return !now.isBefore(start) && !now.isAfter(end);
                    } catch (Exception e) {
                        // 任何解析失败，直接过滤掉，不抛异常
                        return false;
                    }
                }).collect(Collectors.toList());

        //4.查询订单对应的项目明细：
        List<CheckDiscountVo> checkDiscountList = outOrderMapper.selectTreatmentListByOrderNos(tenantId, orderNos);
        //逐步对下面每张优惠券信息进行处理：
        for (CouponVo vo : couponList) {
            //5.判断当前优惠券的类型：
            String type = vo.getTypes();//获取当前优惠券的类型，以此来进行匹配项目，判断是否可以使用优惠券
            // Only gift-package coupons fill this map from treatment id to payment-detail id; when
            // two details share a treatment id the merge function keeps the first detail id. Other
            // types keep an empty map and null itemNames.
            Map<Integer, Long> treatmentIdMap = new LinkedHashMap<>();
            String itemNames = null;
            if (DiscountTypeEnum.LB_DISCOUNT.getValue().equals(type)) {
                treatmentIdMap = vo.getConponsPayDetailsList().stream().collect(Collectors.toMap(ConponsPayDetails::getTreatmentId, ConponsPayDetails::getId, (first, second) -> first));
                itemNames = vo.getConponsPayDetailsList().stream()
                        .map(ConponsPayDetails::getChargeItemName)
                        .filter(Objects::nonNull)
                        .collect(Collectors.joining("、"));
            }

            CheckDiscountTotalVo totalVo = new CheckDiscountTotalVo();
            totalVo.setType(type);
            totalVo.setMallCouponsId(vo.getMallCouponsId());
            totalVo.setMallCouponsName(vo.getMallCouponsName());
            totalVo.setPayTime(vo.getPayTime());
            totalVo.setUseStartTime(vo.getUseStartTime());
            String useEndTime = vo.getUseEndTime();
            totalVo.setUseEndTime(useEndTime);
            // The filter already required the end time not to be before now, so the end date here
            // is today or later and the countdown is 0 on the last day.
            Integer remainDays = getRemainDays(formatter, useEndTime);
            totalVo.setCountDownDays(remainDays);
            totalVo.setPatientId(patientId);
            totalVo.setPatientName(vo.getHisPatientName());
            totalVo.setMinimumAmount(vo.getMinimumAmount());
            // An empty rate is shown as 0; the rate string must otherwise hold an integer, because
            // Integer.valueOf parses it.
            totalVo.setDiscountRate(Integer.valueOf(StrUtil.isEmpty(vo.getDiscountRate()) ? "0" : vo.getDiscountRate()));
            totalVo.setReductionAmount(vo.getReductionAmount());
            totalVo.setItemNames(itemNames);//只有当使用类型为“礼包券”时，才会有具体的项目信息
            totalVo.setPayId(vo.getId());

            //6.针对每个优惠券，再去配置上对应的项目的明细：
            List<CheckDiscountVo> detailList = new ArrayList<>();
            // The same minimumAmount is tested against each line's own total, so full-reduction
            // and rate coupons are judged per line, not against the sum of all orders.
            BigDecimal minimumAmount = vo.getMinimumAmount();
            for (CheckDiscountVo itemVo : checkDiscountList) {
                CheckDiscountVo newItemVo = new CheckDiscountVo();
                // Every coupon works on fresh copies of the lines, so the prices set for one
                // coupon do not overwrite those computed for another coupon from the same query
                // results.
                BeanUtil.copy(itemVo, newItemVo);//防止属性起冲突
                BigDecimal totalAmount = newItemVo.getTotalAmount();
                // Worked example for full reduction: line total 150.00, minimum 100.00 and
                // reduction 20.00 give discountAmount 130.00, reductionAmount 20.00 and allowFlag
                // 1. A null minimum or a total below it goes to setFailReason with both amounts in
                // the message.
                if (DiscountTypeEnum.MJ_DISCOUNT.getValue().equals(type)) {
                    if (minimumAmount != null && totalAmount.compareTo(minimumAmount) >= 0) {
                        BigDecimal reductionAmount = vo.getReductionAmount();
                        if (reductionAmount == null)
                            this.setFailReason(0, "当前优惠券满减金额信息异常，请联系管理员进行维护。", newItemVo);
                        else {
                            newItemVo.setReductionAmount(reductionAmount);
                            newItemVo.setDiscountAmount(totalAmount.subtract(reductionAmount));
                            newItemVo.setAllowFlag(1);
                        }
                    } else
                        setFailReason(0, "当前项目金额：" + totalAmount + "，最低消费金额：" + minimumAmount + "，最低消费金额不满足，无法使用优惠券。", newItemVo);
                } else if (DiscountTypeEnum.ZK_DISCOUNT.getValue().equals(type)) {
                    if (minimumAmount != null && totalAmount.compareTo(minimumAmount) >= 0) {
                        if (StrUtil.isEmpty(vo.getDiscountRate()))
                            setFailReason(0, "当前优惠券折扣信息异常，请联系管理员进行维护。", newItemVo);
                        else {
                            // Worked example for a rate coupon: rate "8" becomes 0.8, and dividing
                            // by ten always terminates, so divide needs no rounding mode. A total
                            // of 123.45 gives 98.760, rounded half-up to 98.76, and a reduction of
                            // 24.69.
                            Integer discountRate = Integer.valueOf(vo.getDiscountRate());

                            // 计算折扣后的金额（折扣率/10表示实际折扣比例）
                            BigDecimal discount = BigDecimal.valueOf(discountRate).divide(BigDecimal.TEN);
                            BigDecimal discountedAmount = totalAmount.multiply(discount);

                            // 保留两位小数
                            discountedAmount = discountedAmount.setScale(2, RoundingMode.HALF_UP);
                            newItemVo.setDiscountAmount(discountedAmount);
                            newItemVo.setReductionAmount(totalAmount.subtract(discountedAmount));
                            newItemVo.setAllowFlag(1);
                        }
                    } else
                        setFailReason(0, "当前项目金额：" + totalAmount + "，最低消费金额：" + minimumAmount + "，最低消费金额不满足，无法使用优惠券。", newItemVo);
                } else if (DiscountTypeEnum.LB_DISCOUNT.getValue().equals(type)) {
                    // Gift-package lines are matched by treatment id: a matching line's unit price
                    // becomes the reduction, so total 300.00 with price 100.00 ends at
                    // discountAmount 200.00, and the payment-detail id is attached for the later
                    // write-off. Unmatched lines fail with the not-in-list reason.
                    Integer treatmentId = newItemVo.getTreatmentId();
                    Long payDetailId = treatmentIdMap.get(treatmentId);
                    if (payDetailId != null) {
                        BigDecimal price = newItemVo.getPrice();
                        newItemVo.setReductionAmount(price);
                        newItemVo.setDiscountAmount(newItemVo.getTotalAmount().subtract(price));
                        newItemVo.setAllowFlag(1);
                        newItemVo.setPayDetailId(payDetailId);
                    } else setFailReason(0, "该项目不在礼包券清单中", newItemVo);
                }
                // Lines under a coupon type none of the branches names are added as copied, with
                // no allow or price fields set by this loop.
                detailList.add(newItemVo);
            }
            totalVo.setDetailList(detailList);
            totalVoList.add(totalVo);
        }
        return totalVoList;
    }

    /**
     * Marks a line as not discounted: the payable amount stays the line total and the reduction is
     * zero. Every caller in this class passes 0 as allowFlag, and the object passed in is the one
     * returned.
     */
    private CheckDiscountVo setFailReason(Integer allowFlag, String failReason, CheckDiscountVo vo) {
        vo.setAllowFlag(allowFlag);
        vo.setFailReason(failReason);
        vo.setDiscountAmount(vo.getTotalAmount());
        vo.setReductionAmount(BigDecimal.ZERO);
        return vo;
    }

    /*计算优惠券距结束日期的剩余天数*/
    private Integer getRemainDays(DateTimeFormatter formatter, String useEndTime) {
        // Counts calendar days from today to the date part of useEndTime, its first ten characters
        // parsed as ISO yyyy-MM-dd. An end date three days ahead gives 3, today gives 0; strings
        // shorter than ten characters or unparsable dates also give 0.
        if (StrUtil.isEmpty(useEndTime) || useEndTime.length() < 10) return 0;
        try {
            LocalDate today = LocalDate.now();
            LocalDate endDate = LocalDate.parse(useEndTime.substring(0, 10));
            long days = ChronoUnit.DAYS.between(today, endDate);
            return (int) days;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /*调用中台接口的统一方法*/
    private JSONObject getInterfaceResultStr(String url, String msg) {
        // Posts msg as a JSON body and parses the reply. The "code" field is read with getString,
        // so a numeric 200 also matches "200"; any other code, a missing one included, is passed
        // to ExceptionUtils together with the reply's msg text.
        String resultStr = HttpRequest.post(url)
                .header("Content-Type", "application/json")
                .body(msg)
                .execute().body();
        JSONObject resultObject = JSONObject.parseObject(resultStr);
        if (!"200".equals(resultObject.getString("code")))
            ExceptionUtils.createException(log, true, "500", "调用中台接口失败！入参：" + resultObject.getString("msg"));
        return resultObject;
    }

    @Override
    public void saveOrder(OrderTypeEnum orderTypeEnum, SaveOrderDto saveOrderDto) {
        // Upsert of one order per prescription number: the order is fully built from the request
        // first, then a NORMAL row with the same prescription_no decides between insert and
        // update. The lookup does not filter by tenant or order type.
        log.info("订单保存 -->>类型:{}传参:{}", orderTypeEnum.getDesc(), JSON.toJSONString(saveOrderDto));
        OutOrder order = new OutOrder();
        //金额 = 订单金额 + 其他金额
        order.setOrderAmount(saveOrderDto.getOrderAmount());
        order.setActualOtherPayment(saveOrderDto.getActualOtherPayment());
        // amount = orderAmount + actualOtherPayment, e.g. 50.00 + 5.00 = 55.00, which also becomes
        // totalAmount; both inputs must be non-null because add is called on them.
        order.setAmount(order.getOrderAmount().add(order.getActualOtherPayment()));
        order.setTotalAmount(order.getAmount());
        order.setCreateId(saveOrderDto.getOperatorId());
        order.setTenantId(saveOrderDto.getTenantId());
        order.setOutpatientNo(saveOrderDto.getOutpatientNo());
        order.setOrderType(orderTypeEnum.getValue());
        order.setOrderEntryName(orderTypeEnum.getName());
        order.setPrescriptionNo(saveOrderDto.getPrescriptionNo());
        order.setStatus(OutpatientDataStatusEnum.NORMAL.getValue());
        order.setPatientId(saveOrderDto.getPatientId());
        order.setPatientName(saveOrderDto.getPatientName());
        order.setMedicalRecordNo(saveOrderDto.getMedicalRecordNo());
        // Prescription type "5" starts the order in PAYMENT_REQUIRED; every other type, null
        // included, starts in PAYMENT_PENDING, the state the coupon and payment-callback paths
        // look for.
        order.setPaymentStatus("5".equals(saveOrderDto.getPrescriptionType())?PaymentStatusEnum.PAYMENT_REQUIRED.getValue():PaymentStatusEnum.PAYMENT_PENDING.getValue());
        order.setDeliveryStatus(DeliveryStatusEnum.DELIVERY_SHIPPED.getValue());
        order.setRegTime(saveOrderDto.getRegTime());
        order.setPhone(saveOrderDto.getPhone());
        order.setPatientCardNo(saveOrderDto.getPatientCardNo());
        order.setSource(saveOrderDto.getSource());
        order.setRemark(saveOrderDto.getRemark());
        order.setSettleTypeCode(saveOrderDto.getSettleTypeCode());
        order.setSettleTypeName(saveOrderDto.getSettleTypeName());

        // Orders default to DELIVERY_SHIPPED; only registration orders are set to
        // DELIVERY_REQUIRED.
        if (orderTypeEnum == OrderTypeEnum.REGISTERED_ORDINARY_ORDERS){
            order.setDeliveryStatus(DeliveryStatusEnum.DELIVERY_REQUIRED.getValue());
        }

        // selectOne expects at most one NORMAL order per prescription number; a second matching
        // row makes it fail rather than pick one.
        QueryWrapper<OutOrder> query = new QueryWrapper<>();
        query.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        query.eq("prescription_no", saveOrderDto.getPrescriptionNo());
        OutOrder outOrders = outOrderMapper.selectOne(query);

        if (outOrders == null) {
            log.info("订单创建-->新增订单[开始]");
            // A new order gets a generated order number and a charge count of
            // BusinessConstant.ONE; only for registration orders is the admission row, found by
            // the request's admission id, then linked to that order number.
            String orderNo = UUIDUtils.getOrderNo();
            log.info("订单创建-->>生成的订单编号:{}", orderNo);
            order.setOrderNo(orderNo);
            order.setNumberCharges(BusinessConstant.ONE);
            Integer size = outOrderMapper.insert(order);
            if (size < 1) {
                throw new RunDisplayException("新增订单失败");
            }
            if (orderTypeEnum == OrderTypeEnum.REGISTERED_ORDINARY_ORDERS) {
                AdmissionEntity admission = new AdmissionEntity();
                admission.setId(saveOrderDto.getAdmissionId());
                admission.setOrderNo(order.getOrderNo());
                admissionMapper.updateById(admission);
            }
        } else {
            // The update reuses the existing id but sets no order number or charge count, so those
            // stored values remain whenever the mapper skips null fields; the other fields are
            // replaced from the request.
            log.info("订单修改-->>修改的编号:{}", outOrders.getId());
            order.setId(outOrders.getId());
            Integer size = outOrderMapper.updateById(order);
            if (size < 1) {
                throw new RunDisplayException("修改订单失败");
            }
        }
    }

    @Override
    public List<OutOrder> getOrderListByPrescriptionNos(List<String> orderType,List<String> prescriptionNos) {
        // Both lists act as IN filters and the status restricts the result to NORMAL orders.
        QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("order_type",orderType);
        queryWrapper.in("prescription_no",prescriptionNos);
        queryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());

        List<OutOrder> outOrders = outOrderMapper.selectList(queryWrapper);
        return outOrders;
    }

    @Override
    public ResponseData<PageResult<QueryFeeManagementVo>> feeManagement(FeeManagemenDto parameter) {

        // Dates are widened to whole days only when both are present: the start day becomes
        // 00:00:00 and the end day 23:59:59, so the end day is included. With either bound
        // missing, both stay as given.
        if (!StringUtil.isEmpty(parameter.getStarTime()) &&
                !StringUtil.isEmpty(parameter.getEndTime())){
           parameter.setStarTime(parameter.getStarTime()+" 00:00:00");
           parameter.setEndTime(parameter.getEndTime()+" 23:59:59");
        }

        // PageHelper.startPage applies only to the next query on this thread, so it must stay
        // directly before feeManagement; the list it returns carries the total that PageInfo
        // reads.
        PageHelper.startPage(parameter.getCurrent(), parameter.getSize());
        List<QueryFeeManagementVo> queryFeeManagementVos = outOrderMapper.feeManagement(parameter);
        PageInfo<QueryFeeManagementVo> pageInfo = new PageInfo<>(queryFeeManagementVos);
        PageResult<QueryFeeManagementVo> pageResult = new PageResult<>(parameter.getCurrent(), parameter.getSize());
        // The long total is converted to int through its string form.
        pageResult.setTotal(Integer.parseInt(String.valueOf(pageInfo.getTotal())));
        pageResult.setPages(pageInfo.getPages());
        pageResult.setRecords(queryFeeManagementVos);
        pageResult.setCurrent(parameter.getCurrent());
        pageResult.setSize(parameter.getSize());
        return ResponseData.success(pageResult);
    }

    @Override
    public ResponseData<QueryFeeDetailsVo> queryFeeDetails(QueryFeeDetailsDto parameter) {
        // Forces the pending payment status whatever the caller sent. A missing result yields an
        // empty object rather than null, the patient card number is cleared from the reply, and
        // isPrintReg comes from the Redis key outpatientNo + "_isPrintReg", or an empty string
        // when absent.
        parameter.setPaymentStatus(PaymentStatusEnum.PAYMENT_PENDING.getValue());
        QueryFeeDetailsVo queryFeeDetailsVo = outOrderMapper.queryFeeDetails(parameter);
        if (queryFeeDetailsVo == null) return ResponseData.success(new QueryFeeDetailsVo());

        queryFeeDetailsVo.setPatientCardNo(null);
        queryFeeDetailsVo.setIsPrintReg(Objects.toString(redisUtil.get(parameter.getOutpatientNo() + "_isPrintReg"), ""));
        return ResponseData.success(queryFeeDetailsVo);
    }

    @Override
    public ResponseData<QueryFeeDetailsVo> queryFeeDetailsByPatientId(QueryFeeDetailsDto parameter) {
        // Also forces the pending status, but returns whatever the mapper gives, null included.
        parameter.setPaymentStatus(PaymentStatusEnum.PAYMENT_PENDING.getValue());
        QueryFeeDetailsVo queryFeeDetailsVo = outOrderMapper.queryFeeDetailsByPatientId(parameter);
        return ResponseData.success(queryFeeDetailsVo);
    }

    @Override
    public ResponseData<List<QueryFeeDetailsVo>> queryFeeDetailsByPId(QueryFeeDetailsDto parameter) {
        List<QueryFeeDetailsVo> queryFeeDetailsVos = outOrderMapper.queryFeeDetailsByPId(parameter);
        return ResponseData.success(queryFeeDetailsVos);
    }

    @Override
    public ResponseData<List<QueryFeeOrderPaidItemsVo>> queryFeePaidDetails(QueryFeeDetailsDto parameter) {
        // Forces the completed status before the paid-items query, replacing the caller's
        // paymentStatus.
        parameter.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
        List<QueryFeeOrderPaidItemsVo> queryFeeOrderPaidItemsVos = outOrderMapper.queryFeeDetailsByProjectID(parameter);
        return ResponseData.success(queryFeeOrderPaidItemsVos);
    }

    @Override
    public ResponseData<List<QueryFeeDetailsListVo>> queryFeeDetailsByProjectID(QueryFeeDetailsListDto parameter) {
        // Looks up one NORMAL order by order number and lists its charge lines according to its
        // order type; a missing order returns an error response.
        QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        queryWrapper.eq("order_no", parameter.getOrderNo());
        OutOrder order = outOrderMapper.selectOne(queryWrapper);
        if (order == null) return ResponseData.error("找不到订单!");

        List<QueryFeeDetailsListVo> queryFeeDetailsListVoList = new ArrayList<>();
        // The three prescription types read drug rows by prescription number; every other listed
        // type reads treatment detail rows, and the default does the same and also logs an error.
        switch (OrderTypeEnum.getEnum(order.getOrderType())) {
            case REGISTERED_ORDINARY_ORDERS:
                // A registration order has no detail rows, so one synthetic line is built: blank
                // insurance fields, quantity 1, and both amounts equal to the order's totalAmount.
                QueryFeeDetailsListVo queryFeeDetails = new QueryFeeDetailsListVo();
                queryFeeDetails.setMedicalInsuranceCode("");
                queryFeeDetails.setMedicalInsuranceName("");
                queryFeeDetails.setInsuranceDrugCode("");
                queryFeeDetails.setLevel("");
                queryFeeDetails.setName(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getName());
                queryFeeDetails.setQuantity(BigDecimal.ONE);
                queryFeeDetails.setTotalDrugAmount(order.getTotalAmount());
                queryFeeDetails.setDrugPriceAmount(order.getTotalAmount());
                queryFeeDetailsListVoList.add(queryFeeDetails);
                break;
            case PRESCRIPTION_WESTERN_MEDICINE_ORDERS:
                queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                break;
            case REGISTERED_TRADITIONAL_ORDERS:
                queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                break;
            case REGISTERED_CHINESE_PATENT_DRUG_ORDERS:
                queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                break;
            case REGISTERED_INSPECT_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_INSPECTION_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_TREATMENT_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_OPERATION_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_ANAESTHESIA_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_MATERIAL_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case OONLINE_REGISTERED_ORDINARY_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            case REGISTERED_MATERIAL_PROJECTS_ORDERS:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                break;
            default:
                queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                log.error("查询业务详情：未找到对应类型处理逻辑");
                break;
        }
        return ResponseData.success(queryFeeDetailsListVoList);
    }

    /**
     * For these orders prescriptionNo holds the treatment id, matched against out_treatment_id;
     * every detail row becomes one line carrying the order's payment status, with no status filter
     * on the detail rows.
     */
    private List<QueryFeeDetailsListVo> getFeeDetailsListVos(OutOrder order) {
        // 通过关联关系查询对应的数据(检测单或者处置)
        QueryWrapper<OutTreatmentDetails> detailsQueryWrapper = new QueryWrapper<>();
        detailsQueryWrapper.eq("out_treatment_id", order.getPrescriptionNo());
        List<OutTreatmentDetails> outTreatmentDetailsList = outTreatmentDetailsMapper.selectList(detailsQueryWrapper);
        List<QueryFeeDetailsListVo> collected = outTreatmentDetailsList.stream().map(outTreatmentDetails -> {
            QueryFeeDetailsListVo queryFeeDetailsListVo = new QueryFeeDetailsListVo();
            queryFeeDetailsListVo.setMedicalInsuranceCode(outTreatmentDetails.getMedicalInsuranceCode());
            queryFeeDetailsListVo.setMedicalInsuranceName(outTreatmentDetails.getMedicalInsuranceName());
            queryFeeDetailsListVo.setInsuranceDrugCode(outTreatmentDetails.getInsuranceCode());
            queryFeeDetailsListVo.setLevel(outTreatmentDetails.getLevel());
            queryFeeDetailsListVo.setName(outTreatmentDetails.getTreatmentName());
            // The quantity is reduced to its int value before becoming a BigDecimal, so any
            // fractional part is dropped.
            queryFeeDetailsListVo.setQuantity(new BigDecimal(outTreatmentDetails.getQuantity().intValue()));
            queryFeeDetailsListVo.setTotalDrugAmount(outTreatmentDetails.getTotalAmount());
            queryFeeDetailsListVo.setDrugPriceAmount(outTreatmentDetails.getUnitPriceAmount());
            queryFeeDetailsListVo.setPaymentStatus(order.getPaymentStatus());
            return queryFeeDetailsListVo;
        }).collect(Collectors.toList());
        return collected;
    }

    /**
     * Reads the NORMAL drug rows of the order's prescription and maps each to one line.
     */
    private List<QueryFeeDetailsListVo> getQueryFeeDetailsListVos(OutOrder order) {
        // 通过关联数据查询本次的开处方的数据(处方详情数据)
        QueryWrapper<OutPrescriptionDrug> queryDrugWrapper = new QueryWrapper<>();
        queryDrugWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        queryDrugWrapper.eq("prescription_no", order.getPrescriptionNo());
        List<OutPrescriptionDrug> outPrescriptionDrugs = outPrescriptionDrugMapper.selectList(queryDrugWrapper);
        List<QueryFeeDetailsListVo> queryFeeDetailsListVoList = new ArrayList<>();
        for (OutPrescriptionDrug outPrescriptionDrug : outPrescriptionDrugs) {
            QueryFeeDetailsListVo queryFeeDetailsListVo = new QueryFeeDetailsListVo();
            // copyProperties fills every same-named property first; the lines below then override
            // name, spec and the sticker fields, with numberOfStickers taken from the drug
            // quantity as an int.
            BeanUtils.copyProperties(outPrescriptionDrug, queryFeeDetailsListVo);
            queryFeeDetailsListVo.setName(outPrescriptionDrug.getDrugName());
            queryFeeDetailsListVo.setQuantityPerSticker(null);
            queryFeeDetailsListVo.setNumberOfStickers(outPrescriptionDrug.getQuantity().intValue());
            queryFeeDetailsListVo.setPaymentStatus(order.getPaymentStatus());
            queryFeeDetailsListVo.setSpec(outPrescriptionDrug.getSpecification());
            queryFeeDetailsListVoList.add(queryFeeDetailsListVo);
        }
        return queryFeeDetailsListVoList;
    }

    @Override
    public List<QueryFeeDetailsListVo> queryFeeDetailsByOrderNo(List<String> orderNoList) {
        // Batch form for a list of order numbers: the lines of each order are appended in list
        // order into one flat list.
        List<QueryFeeDetailsListVo> resultList = new ArrayList<>();
        for (int i = 0; i < orderNoList.size(); i++) {
            QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
            queryWrapper.eq("order_no", orderNoList.get(i));
            OutOrder order = outOrderMapper.selectOne(queryWrapper);
            List<QueryFeeDetailsListVo> queryFeeDetailsListVoList = new ArrayList<>();
            // Unlike queryFeeDetailsByProjectID, the synthetic registration line carries the
            // payment status, REGISTERED_OTHER_PROJECTS_ORDERS is routed to treatment details, and
            // the default adds no lines, so a type without a case, the online registration type
            // included, contributes nothing.
            switch (OrderTypeEnum.getEnum(order.getOrderType())) {
                case REGISTERED_ORDINARY_ORDERS:
                    QueryFeeDetailsListVo queryFeeDetails = new QueryFeeDetailsListVo();
                    queryFeeDetails.setMedicalInsuranceCode("");
                    queryFeeDetails.setMedicalInsuranceName("");
                    queryFeeDetails.setInsuranceDrugCode("");
                    queryFeeDetails.setLevel("");
                    queryFeeDetails.setName(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getName());
                    queryFeeDetails.setQuantity(BigDecimal.ONE);
                    queryFeeDetails.setTotalDrugAmount(order.getTotalAmount());
                    queryFeeDetails.setDrugPriceAmount(order.getTotalAmount());
                    queryFeeDetails.setPaymentStatus(order.getPaymentStatus());
                    queryFeeDetailsListVoList.add(queryFeeDetails);
                    break;
                case PRESCRIPTION_WESTERN_MEDICINE_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_TRADITIONAL_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_CHINESE_PATENT_DRUG_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_INSPECT_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_INSPECTION_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_TREATMENT_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_OPERATION_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_ANAESTHESIA_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_MATERIAL_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_MATERIAL_PROJECTS_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                case REGISTERED_OTHER_PROJECTS_ORDERS:
                    queryFeeDetailsListVoList = getFeeDetailsListVos(order);
                    break;
                default:
                    log.error("查询业务详情：未找到对应类型处理逻辑");
                    break;
            }
            resultList.addAll(queryFeeDetailsListVoList);
        }
        return resultList;
    }

    @Override
    public List<QueryFeeDetailsListVo> queryFeeItemByOrderNo(List<String> orderNoList) {
        // Same routing as queryFeeDetailsByOrderNo, except that non-drug types read one treatment
        // item row through getFeeItemListVos and REGISTERED_PATROL_VEHICLE_ORDERS is routed there
        // too; types without a case add no lines.
        List<QueryFeeDetailsListVo> resultList = new ArrayList<>();
        for (int i = 0; i < orderNoList.size(); i++) {
            QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
            queryWrapper.eq("order_no", orderNoList.get(i));
            OutOrder order = outOrderMapper.selectOne(queryWrapper);
            List<QueryFeeDetailsListVo> queryFeeDetailsListVoList = new ArrayList<>();
            switch (OrderTypeEnum.getEnum(order.getOrderType())) {
                case REGISTERED_ORDINARY_ORDERS:
                    QueryFeeDetailsListVo queryFeeDetails = new QueryFeeDetailsListVo();
                    queryFeeDetails.setMedicalInsuranceCode("");
                    queryFeeDetails.setMedicalInsuranceName("");
                    queryFeeDetails.setInsuranceDrugCode("");
                    queryFeeDetails.setLevel("");
                    queryFeeDetails.setName(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getName());
                    queryFeeDetails.setQuantity(BigDecimal.ONE);
                    queryFeeDetails.setTotalDrugAmount(order.getTotalAmount());
                    queryFeeDetails.setDrugPriceAmount(order.getTotalAmount());
                    queryFeeDetails.setPaymentStatus(order.getPaymentStatus());
                    queryFeeDetailsListVoList.add(queryFeeDetails);
                    break;
                case PRESCRIPTION_WESTERN_MEDICINE_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_TRADITIONAL_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_CHINESE_PATENT_DRUG_ORDERS:
                    queryFeeDetailsListVoList = getQueryFeeDetailsListVos(order);
                    break;
                case REGISTERED_INSPECT_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_INSPECTION_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_TREATMENT_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_OPERATION_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_ANAESTHESIA_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_MATERIAL_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_MATERIAL_PROJECTS_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_OTHER_PROJECTS_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                case REGISTERED_PATROL_VEHICLE_ORDERS:
                    queryFeeDetailsListVoList = getFeeItemListVos(order);
                    break;
                default:
                    log.error("查询业务详情：未找到对应类型处理逻辑");
                    break;
            }
            resultList.addAll(queryFeeDetailsListVoList);
        }
        return resultList;
    }

    /**
     * Here prescriptionNo is matched against the item's primary key, so each order yields exactly
     * one line from one OutTreatmentItems row; the item code fills insuranceDrugCode.
     */
    private List<QueryFeeDetailsListVo> getFeeItemListVos(OutOrder order) {
        // 通过关联关系查询对应的数据(检测单或者处置)
        QueryWrapper<OutTreatmentItems> detailsQueryWrapper = new QueryWrapper<>();
        detailsQueryWrapper.eq("id", order.getPrescriptionNo());
        OutTreatmentItems outTreatmentItems = outTreatmentItemsMapper.selectOne(detailsQueryWrapper);
        List<QueryFeeDetailsListVo> collected = new ArrayList<>();
        QueryFeeDetailsListVo queryFeeDetailsListVo = new QueryFeeDetailsListVo();
        queryFeeDetailsListVo.setInsuranceDrugCode(outTreatmentItems.getItemsCode());
        queryFeeDetailsListVo.setName(outTreatmentItems.getName());
        queryFeeDetailsListVo.setQuantity(new BigDecimal(outTreatmentItems.getQuantity().intValue()));
        queryFeeDetailsListVo.setTotalDrugAmount(outTreatmentItems.getTotalAmount());
        queryFeeDetailsListVo.setDrugPriceAmount(outTreatmentItems.getUnitPriceAmount());
        queryFeeDetailsListVo.setPaymentStatus(order.getPaymentStatus());
        collected.add(queryFeeDetailsListVo);
        return collected;
    }

    @Override
    public ResponseData<List<OutOrder>> queryByPresNoAndOutNo(QueryOrderDto parameter) {
        // The outpatient number always filters; the prescription number filters only when
        // non-null, so a null returns every order of the visit.
        String outpatientNo = parameter.getOutpatientNo();
        String prescriptionNo = parameter.getPrescriptionNo();
        QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("outpatient_no", outpatientNo);
        queryWrapper.eq(Objects.nonNull(prescriptionNo), "prescription_no", prescriptionNo);
        // The order type is compared as text and becomes a filter only when it renders to the
        // registration value; a null orderType renders as "null", so no type filter is added.
        if (OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getValue().equals(parameter.getOrderType() + ""))
            queryWrapper.eq("order_type", parameter.getOrderType());
        List<OutOrder> outOrders = outOrderMapper.selectList(queryWrapper);
        return ResponseData.success(outOrders);
    }

    @Override
    public ResponseData<List<OutOrder>> queryByMainIdAndOutNo(QueryOrderDto parameter) {
        // Registration queries return straight from the order table. Other types first find the
        // visit's prescriptions with the given main_id and then return the orders whose
        // prescription_no is among them; no matching prescription yields an error response naming
        // the mainId.
        String outpatientNo = parameter.getOutpatientNo();
        String mainId = parameter.getMainId();
        QueryWrapper<OutOrder> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("outpatient_no", outpatientNo);

        if (OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getValue().equals(parameter.getOrderType() + "")) {
            queryWrapper.eq("order_type", parameter.getOrderType());
            List<OutOrder> outOrders = outOrderMapper.selectList(queryWrapper);
            return ResponseData.success(outOrders);
        }

        QueryWrapper<OutPrescription> prescriptionQueryWrapper = new QueryWrapper<>();
        prescriptionQueryWrapper.eq("outpatient_no", outpatientNo);
        prescriptionQueryWrapper.eq("main_id", mainId);

        List<OutPrescription> prescriptionList = outPrescriptionMapper.selectList(prescriptionQueryWrapper);
        if (CollectionUtils.isEmpty(prescriptionList)) return ResponseData.error("处方查新为空,mainId:" + mainId);
        List<String> prescriptionNoList = prescriptionList.stream().map(x -> x.getPrescriptionNo()).collect(Collectors.toList());

        // The wrapper still holds the outpatient_no condition, so the IN on prescription numbers
        // is combined with it.
        queryWrapper.in("prescription_no", prescriptionNoList);
        List<OutOrder> outOrders = outOrderMapper.selectList(queryWrapper);
        return ResponseData.success(outOrders);
    }

    @Override
    public ResponseData<List<WisOutOrder>> queryByWaitPayByPatientId(Integer patientId,Integer tenant) {
        return ResponseData.success(outOrderMapper.queryOrderByPatientId(patientId,tenant));
    }

    @Override
    public ResponseData<QueryFeeDetailsVo> wisQueryFeeDetailsByOrderNo(QueryFeeDetailsDto parameter) {
        // Forces the pending status and replaces a null result with an empty object.
        parameter.setPaymentStatus(PaymentStatusEnum.PAYMENT_PENDING.getValue());
        QueryFeeDetailsVo queryFeeDetailsVo = outOrderMapper.queryFeeDetailsByOrderNo(parameter);
        if (queryFeeDetailsVo == null) return ResponseData.success(new QueryFeeDetailsVo());
        return ResponseData.success(queryFeeDetailsVo);
    }

    @Override
    public ResponseData<QueryFeeDetailsVo> queryItemInfoByOutpatientNo(QueryFeeDetailsDto parameter) {
        QueryFeeDetailsVo queryFeeDetailsVo = outOrderMapper.queryItemInfoByOutpatientNo(parameter);
        if (queryFeeDetailsVo == null) return ResponseData.success(new QueryFeeDetailsVo());
        return ResponseData.success(queryFeeDetailsVo);
    }

    @Override
    @Transactional
    public ResponseData paymentOrderUpdate(PaymentOrderUpdateDTO dto) {
        // Payment callback keyed by outTradeNo. It completes every pending order with that pay
        // order number, upserts one online payment record per order, completes the matching
        // pending OutOrderPayment row, and then may print receipts. A repeated callback finds no
        // pending rows, so the order and payment steps change nothing.
        QueryWrapper<OutOrder> orderQuery = new QueryWrapper<>();
        orderQuery.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        orderQuery.eq("pay_order_no", dto.getOutTradeNo());
        orderQuery.eq("payment_status", PaymentStatusEnum.PAYMENT_PENDING.getValue());
        List<OutOrder> outOrders = outOrderMapper.selectList(orderQuery);
        if ((outOrders != null) && (!outOrders.isEmpty())) {
            for (OutOrder outOrder : outOrders) {
                // A fresh object carrying only the id and the changed fields is updated.
                // RunDisplayException is thrown without a throws clause, so it is unchecked and
                // the transaction rolls back when any row fails to update.
                OutOrder order = new OutOrder();
                log.info("支付完成更新支付状态 订单id:{}", outOrder.getId());
                order.setId(outOrder.getId());
                order.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
                order.setDeliveryStatus(dto.getDeliveryStatus());
                // actualPayment is the stored totalAmount, which after a coupon write-off is
                // already the reduced amount.
                order.setActualPayment(outOrder.getTotalAmount());
                Integer size = outOrderMapper.updateById(order);
                if (size < 1) {
                    throw new RunDisplayException("修改订单失败");
                }
                // A NORMAL online record with the same pay order number and order number is
                // overwritten by its id; otherwise a new one is inserted, so repeated calls keep
                // one record per order.
                QueryWrapper<OutOrderPaymentRecord> recordQueryWrapper = new QueryWrapper<>();
                recordQueryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
                recordQueryWrapper.eq("pay_order_no", dto.getOutTradeNo());
                recordQueryWrapper.eq("payment_type", PaymentTypeEnum.ONLINE_PAYMENT.getValue());
                recordQueryWrapper.eq("order_no", outOrder.getOrderNo());
                OutOrderPaymentRecord orderPaymentRecord = outOrderPaymentRecordMapper.selectOne(recordQueryWrapper);
                OutOrderPaymentRecord outOrderPaymentRecord = new OutOrderPaymentRecord();
                // Tenant, checker id and checker name are fixed values here, not taken from the
                // order or the request; the amounts come from the stored order.
                outOrderPaymentRecord.setTenantId(1);
                outOrderPaymentRecord.setOrderNo(outOrder.getOrderNo());
                outOrderPaymentRecord.setPayOrderNo(dto.getOutTradeNo());
                outOrderPaymentRecord.setTransactionNumber(dto.getTransactionId());
                outOrderPaymentRecord.setOperationType(OperationTypeEnum.PAYMENT.getValue());
                outOrderPaymentRecord.setStatus(OutpatientDataStatusEnum.NORMAL.getValue());
                outOrderPaymentRecord.setAmount(outOrder.getAmount());
                outOrderPaymentRecord.setTotalAmount(outOrder.getTotalAmount());
                outOrderPaymentRecord.setActualPayment(order.getActualPayment());
                outOrderPaymentRecord.setPaymentMethod(PaymentMethodEnum.PAY_WECHAT.getValue());
                outOrderPaymentRecord.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
                outOrderPaymentRecord.setDeliveryStatus(order.getDeliveryStatus());
                outOrderPaymentRecord.setPaymentType(PaymentTypeEnum.ONLINE_PAYMENT.getValue());
                outOrderPaymentRecord.setPaymentTime(dto.getPayTime());
                outOrderPaymentRecord.setTransactionNumber(dto.getTransactionId());
                outOrderPaymentRecord.setCheckerId(9001);
                outOrderPaymentRecord.setCheckerName("XHY");
                outOrderPaymentRecord.setQuantity(1);
                // continue only skips the insert, the last step of the loop body.
                if (orderPaymentRecord != null) {
                    outOrderPaymentRecord.setId(orderPaymentRecord.getId());
                    outOrderPaymentRecordMapper.updateById(outOrderPaymentRecord);
                    continue;
                }
                outOrderPaymentRecordMapper.insert(outOrderPaymentRecord);
            }
        }

        // The payment summary is matched by pay order number and pending status only; its
        // actualPayment is copied from its own totalAmount, not summed from the orders.
        QueryWrapper<OutOrderPayment> orderPaymentQuery = new QueryWrapper<>();
        orderPaymentQuery.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        orderPaymentQuery.eq("pay_order_no", dto.getOutTradeNo());
        orderPaymentQuery.eq("payment_status", PaymentStatusEnum.PAYMENT_PENDING.getValue());
        OutOrderPayment outOrderPayment1 = outOrderPaymentMapper.selectOne(orderPaymentQuery);
        if (outOrderPayment1 != null) {
            OutOrderPayment outOrderPayment = new OutOrderPayment();
            outOrderPayment.setId(outOrderPayment1.getId());
            outOrderPayment.setPaymentMethod(PaymentMethodEnum.PAY_WECHAT.getValue());
            outOrderPayment.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
            outOrderPayment.setPayChannel("WX");
            outOrderPayment.setActualPayment(outOrderPayment1.getTotalAmount());
            outOrderPayment.setPaymentType(PaymentTypeEnum.ONLINE_PAYMENT.getValue());
            outOrderPayment.setSettlementMethod(SettlementMethodEnum.STATUS_SELF_FUNDED.getValue());
            outOrderPayment.setPaymentTransactionNo(dto.getTransactionId());
            outOrderPayment.setPaymentTime(dto.getPayTime());
            outOrderPayment.setCheckerId(9001);
            outOrderPayment.setCheckerName("XHY");
            Integer size = outOrderPaymentMapper.updateById(outOrderPayment);
            if (size < 1) {
                throw new RunDisplayException("修改订单失败");
            }
        }
        // 根据配送站编号（2 或 4）打印对应的票据
        if ("2".equals(dto.getDeliverystationno()) || "4".equals(dto.getDeliverystationno())) {
            // The printing query drops the payment status filter so it also sees the orders just
            // completed; it runs even when this call updated nothing.
            QueryWrapper<OutOrder> orderQueryWrapper = new QueryWrapper<>();
            orderQueryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
            orderQueryWrapper.eq("pay_order_no", dto.getOutTradeNo());
            List<OutOrder> paidOrders = outOrderMapper.selectList(orderQueryWrapper);
            if (!paidOrders.isEmpty()) {
                SysEasyEntity sysEasyEntity = new SysEasyEntity();
                // The outpatient number of the first order stands for all of them, and every
                // order's prescription number goes into ids.
                sysEasyEntity.setId(paidOrders.get(0).getOutpatientNo());
                List<String> list = new ArrayList<>();
                paidOrders.forEach(paidOrder -> list.add(paidOrder.getPrescriptionNo()));
                sysEasyEntity.setIds(list.toArray(new String[list.size()]));
                // Station "2" sends bakValue and sourceName to printerReceiptByHy; station "4"
                // sends bakJsonStr to printerReceiptDelivery.
                if (dto.getDeliverystationno().equals("2")) {
                    sysEasyEntity.setBakValue(dto.getBakValue());
                    sysEasyEntity.setSourceName(dto.getSourceName());
                    sdkServiceFeign.printerReceiptByHy(sysEasyEntity);
                } else if (dto.getDeliverystationno().equals("4")) {
                    sysEasyEntity.setBakJsonStr(dto.getBakJsonStr());
                    sdkServiceFeign.printerReceiptDelivery(sysEasyEntity);
                }
            }
        }
        return ResponseData.success();
    }

    @Override
    public ResponseData regOrderUpdate(PaymentOrderUpdateDTO dto) {

        // Registration-only callback: completes the single pending registration order with this
        // pay order number, upserts its online payment record and completes the pending payment
        // summary. With no such order it returns success without touching the record or the
        // summary.
        QueryWrapper<OutOrder> orderQuery = new QueryWrapper<>();
        orderQuery.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        orderQuery.eq("pay_order_no", dto.getOutTradeNo());
        orderQuery.eq("payment_status", PaymentStatusEnum.PAYMENT_PENDING.getValue());
        orderQuery.eq("order_type", OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getValue());
        OutOrder outOrder = outOrderMapper.selectOne(orderQuery);
        if (outOrder == null) {
            return ResponseData.success();
        }
        OutOrder order = new OutOrder();
        log.info("支付完成更新支付状态 订单id:{}", outOrder.getId());
        order.setId(outOrder.getId());
        order.setActualPayment(outOrder.getTotalAmount());
        order.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
        order.setDeliveryStatus(dto.getDeliveryStatus());
        Integer size = outOrderMapper.updateById(order);
        if (size < 1) {
            throw new RunDisplayException("修改订单失败");
        }
        // Unlike paymentOrderUpdate, the record lookup has no order_no condition, so any NORMAL
        // online record under this pay order number is reused.
        QueryWrapper<OutOrderPaymentRecord> recordQueryWrapper = new QueryWrapper<>();
        recordQueryWrapper.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        recordQueryWrapper.eq("pay_order_no", dto.getOutTradeNo());
        recordQueryWrapper.eq("payment_type", PaymentTypeEnum.ONLINE_PAYMENT.getValue());
        OutOrderPaymentRecord orderPaymentRecord = outOrderPaymentRecordMapper.selectOne(recordQueryWrapper);
        OutOrderPaymentRecord outOrderPaymentRecord = new OutOrderPaymentRecord();
        outOrderPaymentRecord.setTenantId(1);
        outOrderPaymentRecord.setOrderNo(outOrder.getOrderNo());
        outOrderPaymentRecord.setPayOrderNo(dto.getOutTradeNo());
        outOrderPaymentRecord.setTransactionNumber(dto.getTransactionId());
        outOrderPaymentRecord.setOperationType(OperationTypeEnum.PAYMENT.getValue());
        outOrderPaymentRecord.setStatus(OutpatientDataStatusEnum.NORMAL.getValue());
        outOrderPaymentRecord.setAmount(outOrder.getAmount());
        outOrderPaymentRecord.setTotalAmount(outOrder.getTotalAmount());
        outOrderPaymentRecord.setActualPayment(order.getActualPayment());
        outOrderPaymentRecord.setPaymentMethod(PaymentMethodEnum.PAY_WECHAT.getValue());
        outOrderPaymentRecord.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
        outOrderPaymentRecord.setDeliveryStatus(order.getDeliveryStatus());
        outOrderPaymentRecord.setPaymentType(PaymentTypeEnum.ONLINE_PAYMENT.getValue());
        outOrderPaymentRecord.setPaymentTime(dto.getPayTime());
        outOrderPaymentRecord.setTransactionNumber(dto.getTransactionId());
        outOrderPaymentRecord.setCheckerId(9001);
        outOrderPaymentRecord.setCheckerName("XHY");
        outOrderPaymentRecord.setQuantity(1);
        // A found record is overwritten by its id; otherwise the new record is inserted.
        if (orderPaymentRecord != null) {
            outOrderPaymentRecord.setId(orderPaymentRecord.getId());
            outOrderPaymentRecordMapper.updateById(outOrderPaymentRecord);
        } else {
            outOrderPaymentRecordMapper.insert(outOrderPaymentRecord);
        }

        // Same summary completion as in paymentOrderUpdate: completed status, with actual payment
        // taken from the row's own totalAmount.
        QueryWrapper<OutOrderPayment> orderPaymentQuery = new QueryWrapper<>();
        orderPaymentQuery.eq("status", OutpatientDataStatusEnum.NORMAL.getValue());
        orderPaymentQuery.eq("pay_order_no", dto.getOutTradeNo());
        orderPaymentQuery.eq("payment_status", PaymentStatusEnum.PAYMENT_PENDING.getValue());
        OutOrderPayment outOrderPayment1 = outOrderPaymentMapper.selectOne(orderPaymentQuery);
        if (outOrderPayment1 != null) {
            OutOrderPayment outOrderPayment = new OutOrderPayment();
            outOrderPayment.setId(outOrderPayment1.getId());
            outOrderPayment.setActualPayment(outOrderPayment1.getTotalAmount());
            outOrderPayment.setPaymentMethod(PaymentMethodEnum.PAY_WECHAT.getValue());
            outOrderPayment.setPaymentStatus(PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
            outOrderPayment.setPayChannel("WX");
            outOrderPayment.setPaymentType(PaymentTypeEnum.ONLINE_PAYMENT.getValue());
            outOrderPayment.setSettlementMethod(SettlementMethodEnum.STATUS_SELF_FUNDED.getValue());
            outOrderPayment.setPaymentTransactionNo(dto.getTransactionId());
            outOrderPayment.setPaymentTime(dto.getPayTime());
            outOrderPayment.setCheckerId(9001);
            outOrderPayment.setCheckerName("XHY");
            Integer size1 = outOrderPaymentMapper.updateById(outOrderPayment);
            if (size1 < 1) {
                throw new RunDisplayException("修改订单失败");
            }
        }
        return ResponseData.success();
    }

    @Override
    public List<OutOrder> queryFirstVisitByPatientId(String patientId) {
        // Returns the completed non-registration orders of the patient under tenant 1; patient_id
        // is compared with the string as given.
        QueryWrapper<OutOrder> outOrder = new QueryWrapper<>();
        outOrder.eq("tenant_id", 1);
        outOrder.eq("patient_id", patientId);
        outOrder.eq("payment_status", PaymentStatusEnum.PAYMENT_COMPLETED.getValue());
        outOrder.ne("order_type",OrderTypeEnum.REGISTERED_ORDINARY_ORDERS.getValue());
        return outOrderMapper.selectList(outOrder);
    }

    @Override
    public LargeScreenVo queryLargeScreenInfo() {
        // Builds the display-screen data from mapper aggregates: four scalar figures, a yearly
        // series with change rates, and per-category visit counts with sub-label and age
        // breakdowns.
        LargeScreenVo largeScreenVo = new LargeScreenVo();
        String zsr = outOrderPaymentMapper.querySr("1",null);
        String dyzsr = outOrderPaymentMapper.querySr("1","1");
        String jzrc = outOrderPaymentMapper.queryJzrc("1");
        String dykfsl = outOrderPaymentMapper.queryKfsl("1","1");
        List<NdzsrVo> list = outOrderPaymentMapper.queryndzsrList("1");
        if(!list.isEmpty()){
            // Each entry's onYear is its change against the previous entry in percent, so the
            // mapper's row order decides what is compared; the first entry and any entry whose
            // predecessor is zero get "0".
            for (int i = 0; i <list.size(); i++) {
                NdzsrVo ndzsrVo = list.get(i);
               if(i==0){
                   ndzsrVo.setOnYear("0");
               }else {
                   NdzsrVo lastndzsrVo = list.get(i-1);
                   BigDecimal b1 = new BigDecimal(ndzsrVo.getValue());
                   BigDecimal b2 = new BigDecimal(lastndzsrVo.getValue());
                   // Worked example: previous 200 and current 250 give (250 - 200) / 200 = 0.25 at
                   // scale 2, times 100 = 25.00; because the rounding to two places comes before
                   // the multiplication, a change of one third shows as 33.00.
                   ndzsrVo.setOnYear(b2.signum() == 0 ? "0" : b1.subtract(b2).divide(b2,2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).toString());
               }
            }
        }
        List<DiseaseVo> diseaseVoList = new ArrayList<>();
        // One DiseaseVo per row, name from the key and count from the value; the three named
        // categories get three fixed sub-labels each, joined with commas and passed to queryInfo.
        List<KeyValueStringVo> jzrcList = outOrderPaymentMapper.queryJzrcList();
        if(Objects.nonNull(jzrcList)){
            for (KeyValueStringVo keyValueVo : jzrcList) {
                DiseaseVo diseaseVo = new DiseaseVo();
                diseaseVo.setName(keyValueVo.getKey());
                diseaseVo.setNumber(keyValueVo.getValue());
                List<String> stringList = new ArrayList<>();
                if(keyValueVo.getKey().equals("慢病")){
                    stringList.add("高血压");stringList.add("糖尿病");stringList.add("风湿");
                }else if(keyValueVo.getKey().equals("肿瘤")){
                    stringList.add("乳腺");stringList.add("肝病");stringList.add("血液");
                }else if(keyValueVo.getKey().equals("肾内")){
                    stringList.add("尿毒症");stringList.add("肾衰竭");stringList.add("慢性肾脏病");
                }
                String str = "";
                if(!stringList.isEmpty()){
                    str = String.join(",", stringList);
                }
                // Categories without preset labels send an empty string to queryInfo; the "线下门诊"
                // category receives its two labels only after that query.
                List<KeyValueStringVo> list1 = outOrderPaymentMapper.queryInfo(str);
                if(keyValueVo.getKey().equals("线下门诊")){
                    stringList.add("西医");stringList.add("中医/康复理疗");
                }
                List<KeyValueStringVo> list2 = new ArrayList<>();
                for (String s : stringList){
                    KeyValueStringVo vo = new KeyValueStringVo();
                    vo.setKey(s);
                    if(!list1.isEmpty()){
                        // Each sub-label counts the queryInfo rows whose key contains it as a
                        // substring, so one row can count toward several labels; an empty result
                        // gives "0" for every label.
                        Long value = list1.stream().filter(vo1 -> vo1.getKey().contains(s)).count();
                        vo.setValue(String.valueOf(value));
                    }else {
                        vo.setValue("0");
                    }
                    list2.add(vo);
                }
                diseaseVo.setNameDistributionList(list2);
                List<KeyValueStringVo> ageList = new ArrayList<>();
                // Three age bands from the row values read as whole years: under 35, 35 to 65
                // inclusive, and over 65.
                for (int i =0;i<=2;i++){
                    KeyValueStringVo keyValueVo1 = new KeyValueStringVo();
                    int x =35 ;int y = 65;
                    String value1 ;
                    switch (i){
                        case 0:
                            keyValueVo1.setKey(x+"岁以下");
                            break;
                        case 1:
                            keyValueVo1.setKey(x+"岁-"+y+"岁");
                            break;
                        case 2:
                            keyValueVo1.setKey(y+"岁以上");
                            break;
                    }
                    if(!list1.isEmpty()){
                        switch (i){
                            case 0:
                                // Each share is the band count over the row total, rounded
                                // half-down to two places and then multiplied by 100: 2 of 3 rows
                                // gives 0.67 and 67.00, and three equal bands give 33.00 each, so
                                // the shares need not add to exactly 100.
                                value1 = new BigDecimal( list1.stream().filter(o -> Integer.parseInt(o.getValue())<x).count()).divide(new BigDecimal(list1.size()),2,BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal("100")).toString();
                                break;
                            case 1:
                                value1 = new BigDecimal(list1.stream().filter(o -> Integer.parseInt(o.getValue())>=x && Integer.parseInt(o.getValue())<=y).count()).divide(new BigDecimal(list1.size()),2,BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal("100")).toString();
                                break;
                            case 2:
                                value1 = new BigDecimal(list1.stream().filter(o -> Integer.parseInt(o.getValue())>y).count()).divide(new BigDecimal(list1.size()),2,BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal("100")).toString();
                                break;
                            default:
                                value1 = new BigDecimal("0").toString();
                                break;
                        }
                        keyValueVo1.setValue(value1);
                    }else {
                        keyValueVo1.setValue("0");
                    }
                    ageList.add(keyValueVo1);
                }
                diseaseVo.setAgeDistributionList(ageList);
                diseaseVoList.add(diseaseVo);
            }
        }
        // The scalar figures and lists are attached last; ndzsrList is the same list whose onYear
        // fields were filled above.
        largeScreenVo.setZsr(zsr);
        largeScreenVo.setDyzsr(dyzsr);
        largeScreenVo.setJzrc(jzrc);
        largeScreenVo.setDykfsl(dykfsl);
        largeScreenVo.setNdzsrList(list);
        largeScreenVo.setJzrsList(diseaseVoList);
        return largeScreenVo;
    }
}
