package com.eltavel.outpatient.web;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.dto.order.*;
import com.eltavel.outpatient.api.enums.OrderTypeEnum;
import com.eltavel.outpatient.api.model.order.OutOrder;
import com.eltavel.outpatient.api.vo.order.*;
import com.eltavel.outpatient.data.repository.*;
import com.eltavel.outpatient.web.service.OutOrderService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@AutoConfigureMockMvc
class OrderJobsTest {
    @Autowired OutOrderService svc;
    @Autowired OutOrderMapper orders;
    @Autowired JdbcTemplate db;
    @Autowired StringRedisTemplate redis;
    final int t = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
    final String u = String.valueOf(System.nanoTime()), out = "O" + u;

    String order(String type, Object pres, int patient, String total, String payNo, int payStatus) {
        String no = "T" + System.nanoTime();
        db.update("INSERT INTO out_order(tenant_id,order_no,pay_order_no,order_type,order_entry_name,outpatient_no,prescription_no,patient_id,"
                + "total_amount,payment_status,settle_type_code,status) VALUES(?,?,?,?,'费',?,?,?,?,?,'01',1)", t, no, payNo, type, out, "" + pres, patient, total, payStatus);
        return no;
    }

    int item(String price) {
        db.update("INSERT INTO out_treatment_items(tenant_id,name,quantity,unit_price_amount,total_amount,status) VALUES(?,'理疗',1,?,?,1)", t, price, price);
        return Integer.parseInt(one("SELECT MAX(id) FROM out_treatment_items WHERE tenant_id=?", t));
    }

    static <T> T of(Class<T> type, Object... kv) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) json.put((String) kv[i], kv[i + 1]);
        return json.toJavaObject(type);
    }

    static <T, R> List<R> map(List<T> list, Function<T, R> f) {
        return list.stream().map(f).toList();
    }

    String one(String sql, Object... args) {
        return db.queryForObject(sql, String.class, args);
    }

    OutOrder byNo(String no) {
        return orders.selectOne(Wrappers.<OutOrder>query().eq("order_no", no));
    }

    static void eq(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    void refused(String msg, String orderNo, String type, String total) {
        assertTrue(assertThrows(RuntimeException.class, () -> svc.writeOffDiscount(writeOff(orderNo, type, total))).getMessage().contains(msg));
    }

    CheckDiscountDto check(int patient, String... orderNos) {
        return of(CheckDiscountDto.class, "tenantId", t, "patientId", patient, "orderNos", List.of(orderNos));
    }

    @Test
    void couponsAreMatchedToUnpaidTreatmentOrders() {
        db.update("INSERT IGNORE INTO out_treatment_items(id,tenant_id,name,quantity,unit_price_amount,total_amount,status) VALUES(1,1,'针灸',1,40,40,1)");
        String gift = order("7", 1, 1, "30", null, 1), big = order("7", item("120"), 1, "120", null, 1);
        String drug = order("2", "P" + u, 1, "500", null, 1), paid = order("7", item("300"), 1, "300", null, 2);
        var c = svc.selectDiscountInfoByPatientId(check(1, gift, big, drug, paid));
        List<CheckDiscountVo> mj = c.get(0).getDetailList(), zk = c.get(1).getDetailList(), lb = c.get(2).getDetailList();
        assertEquals("[0, 1][0, 1][1, 0]", "" + map(mj, x -> x.getAllowFlag()) + map(zk, x -> x.getAllowFlag()) + map(lb, x -> x.getAllowFlag()));
        assertEquals("[30.00, 100.00][30.00, 96.00]", "" + map(mj, x -> x.getDiscountAmount()) + map(zk, x -> x.getDiscountAmount()));
        assertEquals("针灸", c.get(2).getItemNames());
        assertEquals(31L, lb.get(0).getPayDetailId());
        assertEquals(one("SELECT unit_price_amount FROM out_treatment_items WHERE id=1"), "" + lb.get(0).getReductionAmount());
        assertEquals("该项目不在礼包券清单中", lb.get(1).getFailReason());
        assertTrue(svc.selectDiscountInfoByPatientId(check(1)).isEmpty());
    }

    WriteOffDiscountDto writeOff(String orderNo, String type, String total) {
        return of(WriteOffDiscountDto.class, "tenantId", t, "orderNo", orderNo, "type", type, "payId", 4,
                "totalAmount", total, "reductionAmount", "20");
    }

    @Test
    void writeOffLowersTheOrderAndUsesUpTheCoupon() {
        String no = order("7", item("150"), 2, "150", null, 1);
        svc.writeOffDiscount(writeOff(no, "1", "150"));
        eq("130", byNo(no).getTotalAmount());
        eq("20", byNo(no).getActualPreferentialPayment());
        assertTrue(svc.selectDiscountInfoByPatientId(check(2, no)).stream().noneMatch(c -> c.getPayId() == 4));
        refused("已经使用过", no, "1", "150");
        refused("订单金额不可为空", no, "1", "0");
        refused("没有查询到", u, "1", "150");
        String other = order("7", 1, 1, "150", null, 1);
        refused("支付表明细", other, "3", "150");
        eq("150", byNo(other).getTotalAmount());
    }

    @Test
    void saveOrderCreatesThenUpdatesByPrescriptionAndLooksUp() {
        db.update("INSERT INTO admission(outpatient_no) VALUES(?)", out);
        var d = of(SaveOrderDto.class, "tenantId", t, "admissionId", one("SELECT id FROM admission WHERE outpatient_no=?", out), "outpatientNo", out,
                "prescriptionNo", "R" + u, "patientId", t, "orderAmount", "10", "actualOtherPayment", "2");
        svc.saveOrder(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS, d);
        var reg = svc.getOrderListByPrescriptionNos(List.of("1"), List.of("R" + u)).get(0);
        eq("12", reg.getTotalAmount());
        assertEquals("1 0", reg.getPaymentStatus() + " " + reg.getDeliveryStatus());
        assertEquals(reg.getOrderNo(), one("SELECT order_no FROM admission WHERE outpatient_no=?", out));
        d.setOrderAmount(new BigDecimal("20"));
        svc.saveOrder(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS, d);
        eq("22", byNo(reg.getOrderNo()).getTotalAmount());
        d.setPrescriptionNo("D" + u);
        d.setPrescriptionType("5");
        svc.saveOrder(OrderTypeEnum.PRESCRIPTION_WESTERN_MEDICINE_ORDERS, d);
        var drug = svc.getOrderListByPrescriptionNos(List.of("2"), List.of("R" + u, "D" + u)).get(0);
        assertEquals("0 1", drug.getPaymentStatus() + " " + drug.getDeliveryStatus());

        var q = of(QueryOrderDto.class, "outpatientNo", out, "mainId", "M" + u);
        q.setOrderType(1);
        assertEquals(List.of(reg.getId()), map(svc.queryByPresNoAndOutNo(q).getData(), x -> x.getId()));
        q.setOrderType(2);
        assertEquals("处方查新为空,mainId:M" + u, svc.queryByMainIdAndOutNo(q).getMsg());
        db.update("INSERT INTO out_prescription(prescription_no,main_id,outpatient_no,status) VALUES(?,?,?,1)", "D" + u, "M" + u, out);
        assertEquals(List.of(drug.getId()), map(svc.queryByMainIdAndOutNo(q).getData(), x -> x.getId()));
        assertEquals(List.of(reg.getId()), map(svc.queryByWaitPayByPatientId(t, t).getData(), x -> x.getId()));
        db.update("UPDATE out_order SET tenant_id=1, payment_status=2 WHERE outpatient_no=?", out);
        assertEquals(List.of(drug.getId()), map(svc.queryFirstVisitByPatientId("" + t), x -> x.getId()));
    }

    QueryFeeDetailsDto fee(String orderNo) {
        return of(QueryFeeDetailsDto.class, "tenantId", t, "outpatientNo", out, "patientId", t, "orderNo", orderNo);
    }

    @Test
    void feesOfAVisitListEachOrdersItems() {
        String p = "P" + u;
        String reg = order("1", "R" + u, t, "10", null, 1);
        db.update("INSERT INTO out_prescription_drug(prescription_no,drug_name,quantity,status) VALUES(?,'药',2,1),(?,'药',2,1),(?,'作废',2,0)", p, p, p);
        String drug = order("2", p, t, "20", null, 1);
        int item = item("50");
        db.update("INSERT INTO out_treatment_details(out_treatment_id,treatment_name,quantity) VALUES(?,'针',1),(?,'灸',1)", item, item);
        String treat = order("7", item, t, "50", null, 1);
        order("7", item, t, "5", "PAY" + u, 2);
        redis.opsForValue().set(out + "_isPrintReg", "1");

        var v = svc.queryFeeDetails(fee(null)).getData();
        assertEquals("1", v.getIsPrintReg());
        eq("80", v.getTotalAmount());
        assertEquals(List.of("费", "药", "药", "针", "灸"), map(v.getFeeDetailsList(), x -> x.getName()));
        assertEquals(List.of("费", "药", "药", "理疗", "理疗"), map(svc.queryItemInfoByOutpatientNo(fee(null)).getData().getFeeDetailsList(), x -> x.getName()));
        assertEquals(List.of("药", "药"), map(svc.queryFeeDetails(fee(drug)).getData().getFeeDetailsList(), x -> x.getName()));
        db.update("INSERT INTO out_order(tenant_id,order_no,order_type,order_entry_name,outpatient_no,patient_id,total_amount,payment_status,status,create_time)"
                + " VALUES(?,?,'1','别的就诊',?,?,9,1,1,'2020-01-01')", t, "X" + u, "X" + u, t);
        var patientFees = svc.queryFeeDetailsByPatientId(fee(null)).getData();
        assertEquals(List.of(3, 5), List.of(patientFees.getOrderCount(), patientFees.getFeeDetailsList().size()));
        assertEquals(4, svc.queryFeeDetailsByPId(fee(null)).getData().get(0).getOrderCount());
        assertEquals(2, svc.wisQueryFeeDetailsByOrderNo(fee(drug)).getData().getFeeDetailsList().size());
        assertEquals(List.of("PAY" + u), map(svc.queryFeePaidDetails(fee(null)).getData(), x -> x.getPayOrderNo()));
        assertEquals(5, svc.queryFeeDetailsByOrderNo(List.of(reg, drug, treat)).size());
        assertEquals(4, svc.queryFeeItemByOrderNo(List.of(reg, drug, treat)).size());
        assertEquals(2, svc.queryFeeDetailsByProjectID(of(QueryFeeDetailsListDto.class, "orderNo", treat)).getData().size());
        assertEquals("找不到订单!", svc.queryFeeDetailsByProjectID(of(QueryFeeDetailsListDto.class, "orderNo", u)).getMsg());
        var m = svc.feeManagement(of(FeeManagemenDto.class, "tenantId", t, "outpatientNo", out)).getData().getRecords().get(0);
        assertEquals("4 5.00 80.00", m.getOrderCount() + " " + m.getPaidAmount() + " " + m.getUnpaidAmount());
    }

    PaymentOrderUpdateDTO pay(String payNo, String station) {
        return of(PaymentOrderUpdateDTO.class, "outTradeNo", payNo, "transactionId", u, "payTime", new Date(), "deliverystationno", station);
    }

    @Test
    void paymentMarksOrdersRecordsAndPaymentPaid() {
        for (String station : new String[]{"3", "2", "4"}) {
            String payNo = station + u, a = order("7", item("50"), t, "50", payNo, 1);
            if (station.equals("3")) order("2", "P" + u, t, "30", payNo, 1);
            db.update("INSERT INTO out_order_payment(pay_order_no,total_amount,payment_status,status) VALUES(?,80,1,1)", payNo);
            svc.paymentOrderUpdate(pay(payNo, station));
            eq("50", byNo(a).getActualPayment());
            assertEquals(one("SELECT COUNT(*) FROM out_order WHERE pay_order_no=?", payNo), one("SELECT COUNT(*) FROM out_order_payment_record WHERE pay_order_no=?", payNo));
            assertEquals("50.00", one("SELECT actual_payment FROM out_order_payment_record WHERE order_no=?", a));
            assertEquals("2", one("SELECT GROUP_CONCAT(DISTINCT payment_status) FROM out_order WHERE pay_order_no=?", payNo));
            assertEquals("2WX" + u, one("SELECT CONCAT(payment_status,pay_channel,payment_transaction_no) FROM out_order_payment WHERE pay_order_no=?", payNo));
        }
        String reg = order("1", "R" + u, t, "10", "R" + u, 1);
        svc.regOrderUpdate(pay("R" + u, null));
        assertEquals(2, byNo(reg).getPaymentStatus());
        assertEquals(reg + " 10.00", one("SELECT CONCAT(order_no,' ',actual_payment) FROM out_order_payment_record WHERE payment_status=2 AND pay_order_no=?", "R" + u));
    }

    @Test
    void largeScreenFiguresAddUpTenantOnesPayments() {
        var before = svc.queryLargeScreenInfo();
        db.update("INSERT INTO out_order_payment(tenant_id,pay_order_no,actual_payment,payment_status,payment_time,status) VALUES(1,?,12.34,2,NOW(),1)", u);
        var after = svc.queryLargeScreenInfo();
        eq("12.34", new BigDecimal(after.getZsr()).subtract(new BigDecimal(before.getZsr())));
        eq("12.34", new BigDecimal(after.getDyzsr()).subtract(new BigDecimal(before.getDyzsr())));
        assertEquals(String.valueOf(java.time.Year.now()), after.getNdzsrList().get(after.getNdzsrList().size() - 1).getYear());
    }
}
