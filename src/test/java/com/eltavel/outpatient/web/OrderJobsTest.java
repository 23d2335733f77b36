/*
 * Drives OutOrderService and its mapper against a live database and Redis, covering coupon
 * matching, coupon write-off, order saving and lookup, fee listings, payment notifications and
 * large-screen totals. The order and item helpers insert rows directly through JdbcTemplate, and
 * the tests read them back through the service or plain SQL. Under JUnit's default lifecycle each
 * test method runs on a fresh instance, so each test gets its own tenant id and nanoTime suffix.
 * Those values keep lookups by tenant, visit number or order number apart from other runs. Some
 * steps insert or move rows under tenant 1 or a fixed id, so those assertions share rows with
 * other data.
 */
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
    @Autowired OutOrderService orderService;
    @Autowired OutOrderMapper orders;
    @Autowired JdbcTemplate db;
    @Autowired StringRedisTemplate redis;
    /**
     * The remainder of nanoTime by one billion lies strictly between minus and plus one billion,
     * so the sum stays between 1 and 1999999999 and inside int range; a nanoTime ending in
     * 123456789 gives 1123456789.
     */
    final int tenantId = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
    /**
     * Every order this instance creates uses outpatientNo as its visit number; unique serves as a
     * suffix for prescription, pay and main numbers, and also as an order number that matches no
     * row, because created order numbers start with T.
     */
    final String unique = String.valueOf(System.nanoTime()), outpatientNo = "O" + unique;

    /**
     * Inserts one active order with settle type 01 and entry name 费 and returns its generated
     * order number. prescriptionNo is concatenated into a string, so for type 7 orders the tests
     * pass an out_treatment_items id there. The tests pass payment status 2 for the order they
     * call paid and 1 otherwise, and payOrderNo may be null.
     */
    String order(String type, Object prescriptionNo, int patient, String totalAmount, String payOrderNo, int paymentStatus) {
        String orderNo = "T" + System.nanoTime();
        db.update("INSERT INTO out_order(tenant_id,order_no,pay_order_no,order_type,order_entry_name,outpatient_no,prescription_no,patient_id,"
                + "total_amount,payment_status,settle_type_code,status) VALUES(?,?,?,?,'费',?,?,?,?,?,'01',1)",
                tenantId, orderNo, payOrderNo, type, outpatientNo, "" + prescriptionNo, patient, totalAmount, paymentStatus);
        return orderNo;
    }

    /**
     * Adds a single-unit treatment item whose unit price and total both equal price, then returns
     * the largest id under this tenant, which is the new row as long as ids increase on insert.
     */
    int item(String price) {
        db.update("INSERT INTO out_treatment_items(tenant_id,name,quantity,unit_price_amount,total_amount,status) VALUES(?,'理疗',1,?,?,1)",
                tenantId, price, price);
        return Integer.parseInt(one("SELECT MAX(id) FROM out_treatment_items WHERE tenant_id=?", tenantId));
    }

    /**
     * Puts alternating key and value arguments into a fastjson object and converts it to the DTO,
     * so values take the field types, e.g. the string "10" becomes a BigDecimal orderAmount. Keys
     * must be strings and the count even; an odd count reads past the array end and throws.
     */
    static <T> T fromKeyValues(Class<T> type, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int index = 0; index < keysAndValues.length; index += 2) json.put((String) keysAndValues[index], keysAndValues[index + 1]);
        return json.toJavaObject(type);
    }

    /**
     * Stream.toList gives an unmodifiable list whose toString yields the bracketed form, e.g. [0,
     * 1], that the string assertions below compare against.
     */
    static <T, R> List<R> map(List<T> list, Function<T, R> mapper) {
        return list.stream().map(mapper).toList();
    }

    /**
     * queryForObject throws unless the query yields exactly one row; the column is returned as
     * text, so a stored amount compares as 50.00.
     */
    String one(String sql, Object... args) {
        return db.queryForObject(sql, String.class, args);
    }

    OutOrder byNo(String orderNo) {
        return orders.selectOne(Wrappers.<OutOrder>query().eq("order_no", orderNo));
    }

    /**
     * compareTo ignores scale, so "130" matches a stored 130.00, which BigDecimal.equals would
     * reject.
     */
    static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /**
     * The write-off must fail with a RuntimeException or subclass whose message contains the given
     * fragment; through writeOff it always uses payId 4 and a 20 reduction.
     */
    void refused(String message, String orderNo, String type, String totalAmount) {
        assertTrue(assertThrows(RuntimeException.class, () -> orderService.writeOffDiscount(writeOff(orderNo, type, totalAmount)))
                .getMessage().contains(message));
    }

    CheckDiscountDto check(int patient, String... orderNos) {
        return fromKeyValues(CheckDiscountDto.class, "tenantId", tenantId, "patientId", patient, "orderNos", List.of(orderNos));
    }

    @Test
    void couponsAreMatchedToUnpaidTreatmentOrders() {
        // INSERT IGNORE keeps any existing row with id 1, so the gift assertions below read its
        // unit price back from the table instead of assuming 40.
        db.update("INSERT IGNORE INTO out_treatment_items(id,tenant_id,name,quantity,unit_price_amount,total_amount,status) VALUES(1,1,'针灸',1,40,40,1)");
        // gift points at item 1 with a 30 total and big at a fresh 120 item; drug is a type 2
        // order and paid has payment status 2. Four order numbers are passed, but each detail list
        // asserted below holds two entries.
        String gift = order("7", 1, 1, "30", null, 1), big = order("7", item("120"), 1, "120", null, 1);
        String drug = order("2", "P" + unique, 1, "500", null, 1), paid = order("7", item("300"), 1, "300", null, 2);
        var coupons = orderService.selectDiscountInfoByPatientId(check(1, gift, big, drug, paid));
        // The three coupons are read by index as full reduction, discount and gift.
        List<CheckDiscountVo> fullReductionDetails = coupons.get(0).getDetailList(), discountDetails = coupons.get(1).getDetailList(),
                giftDetails = coupons.get(2).getDetailList();
        // The full-reduction and discount coupons allow only the second detail, and the gift
        // coupon only the first.
        assertEquals("[0, 1][0, 1][1, 0]", "" + map(fullReductionDetails, detail -> detail.getAllowFlag())
                + map(discountDetails, detail -> detail.getAllowFlag()) + map(giftDetails, detail -> detail.getAllowFlag()));
        // For the first detail both coupons report 30.00; for the second the full-reduction coupon
        // reports 100.00 and the discount coupon 96.00.
        assertEquals("[30.00, 100.00][30.00, 96.00]",
                "" + map(fullReductionDetails, detail -> detail.getDiscountAmount()) + map(discountDetails, detail -> detail.getDiscountAmount()));
        assertEquals("针灸", coupons.get(2).getItemNames());
        assertEquals(31L, giftDetails.get(0).getPayDetailId());
        assertEquals(one("SELECT unit_price_amount FROM out_treatment_items WHERE id=1"), "" + giftDetails.get(0).getReductionAmount());
        // The second gift detail carries this rejection reason instead of an amount.
        assertEquals("该项目不在礼包券清单中", giftDetails.get(1).getFailReason());
        // With no order numbers at all, patient 1 is offered no coupons.
        assertTrue(orderService.selectDiscountInfoByPatientId(check(1)).isEmpty());
        // a gift coupon that lists the same treatment twice offers its first entry
        assertEquals(51L, orderService.selectDiscountInfoByPatientId(check(3, gift)).get(0).getDetailList().get(0).getPayDetailId());
    }

    /**
     * totalAmount is passed through as given, so a test can send a total that differs from the
     * stored one.
     */
    WriteOffDiscountDto writeOff(String orderNo, String type, String totalAmount) {
        return fromKeyValues(WriteOffDiscountDto.class, "tenantId", tenantId, "orderNo", orderNo, "type", type, "payId", 4,
                "totalAmount", totalAmount, "reductionAmount", "20");
    }

    @Test
    void writeOffLowersTheOrderAndUsesUpTheCoupon() {
        // A 150 treatment order for patient 2: after the 20 reduction the stored total is 150 - 20
        // = 130, and the preferential payment is 20.
        String orderNo = order("7", item("150"), 2, "150", null, 1);
        // the stored amount is lowered, whatever total the caller sends
        orderService.writeOffDiscount(writeOff(orderNo, "1", "100"));
        assertAmount("130", byNo(orderNo).getTotalAmount());
        assertAmount("20", byNo(orderNo).getActualPreferentialPayment());
        // Once used, coupon 4 is no longer among patient 2's offers for this order.
        assertTrue(orderService.selectDiscountInfoByPatientId(check(2, orderNo)).stream().noneMatch(coupon -> coupon.getPayId() == 4));
        // The refusals cover, in turn, reusing the coupon, a zero total, an order number that
        // matches nothing and type 3 on another order; that last failure leaves the order's total
        // at 150.
        refused("已经使用过", orderNo, "1", "150");
        refused("订单金额不可为空", orderNo, "1", "0");
        refused("没有查询到", unique, "1", "150");
        String other = order("7", 1, 1, "150", null, 1);
        refused("支付表明细", other, "3", "150");
        assertAmount("150", byNo(other).getTotalAmount());
    }

    @Test
    void saveOrderCreatesThenUpdatesByPrescriptionAndLooksUp() {
        // The admission row gives saveOrder a record to write the order number back to, as checked
        // below.
        db.update("INSERT INTO admission(outpatient_no) VALUES(?)", outpatientNo);
        // orderAmount 10 plus actualOtherPayment 2 gives the asserted total of 12; patientId
        // reuses tenantId as a per-run patient number.
        var orderRequest = fromKeyValues(SaveOrderDto.class, "tenantId", tenantId,
                "admissionId", one("SELECT id FROM admission WHERE outpatient_no=?", outpatientNo), "outpatientNo", outpatientNo,
                "prescriptionNo", "R" + unique, "patientId", tenantId, "orderAmount", "10", "actualOtherPayment", "2");
        orderService.saveOrder(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS, orderRequest);
        // Filtering on order type 1 and the R prescription number finds the registration order.
        var registrationOrder = orderService.getOrderListByPrescriptionNos(List.of("1"), List.of("R" + unique)).get(0);
        assertAmount("12", registrationOrder.getTotalAmount());
        assertEquals("1 0", registrationOrder.getPaymentStatus() + " " + registrationOrder.getDeliveryStatus());
        assertEquals(registrationOrder.getOrderNo(), one("SELECT order_no FROM admission WHERE outpatient_no=?", outpatientNo));
        // Saving again with the same prescription number updates that order in place: 20 + 2 = 22
        // under the same order number.
        orderRequest.setOrderAmount(new BigDecimal("20"));
        orderService.saveOrder(OrderTypeEnum.REGISTERED_ORDINARY_ORDERS, orderRequest);
        assertAmount("22", byNo(registrationOrder.getOrderNo()).getTotalAmount());
        // A new prescription number with type 5 makes a separate western-medicine order, whose
        // payment and delivery statuses start at 0 and 1.
        orderRequest.setPrescriptionNo("D" + unique);
        orderRequest.setPrescriptionType("5");
        orderService.saveOrder(OrderTypeEnum.PRESCRIPTION_WESTERN_MEDICINE_ORDERS, orderRequest);
        // With both prescription numbers but type 2, the first match is the drug order.
        var drug = orderService.getOrderListByPrescriptionNos(List.of("2"), List.of("R" + unique, "D" + unique)).get(0);
        assertEquals("0 1", drug.getPaymentStatus() + " " + drug.getDeliveryStatus());

        var query = fromKeyValues(QueryOrderDto.class, "outpatientNo", outpatientNo, "mainId", "M" + unique);
        query.setOrderType(1);
        assertEquals(List.of(registrationOrder.getId()), map(orderService.queryByPresNoAndOutNo(query).getData(), order -> order.getId()));
        query.setOrderType(2);
        // Before any out_prescription row links main id M to this visit, the main-id query answers
        // with this message instead of data.
        assertEquals("处方查新为空,mainId:M" + unique, orderService.queryByMainIdAndOutNo(query).getMsg());
        db.update("INSERT INTO out_prescription(prescription_no,main_id,outpatient_no,status) VALUES(?,?,?,1)", "D" + unique, "M" + unique, outpatientNo);
        assertEquals(List.of(drug.getId()), map(orderService.queryByMainIdAndOutNo(query).getData(), order -> order.getId()));
        // Passing tenantId as both tenant and patient, the waiting-for-payment query returns only
        // the registration order.
        assertEquals(List.of(registrationOrder.getId()), map(orderService.queryByWaitPayByPatientId(tenantId, tenantId).getData(), order -> order.getId()));
        // Moving the visit's orders to tenant 1 and marking them paid sets up
        // queryFirstVisitByPatientId, which takes the patient id as a string and here returns only
        // the drug order.
        db.update("UPDATE out_order SET tenant_id=1, payment_status=2 WHERE outpatient_no=?", outpatientNo);
        assertEquals(List.of(drug.getId()), map(orderService.queryFirstVisitByPatientId("" + tenantId), order -> order.getId()));
    }

    /**
     * A null orderNo asks for the whole visit; an order number narrows the result to that order.
     */
    QueryFeeDetailsDto fee(String orderNo) {
        return fromKeyValues(QueryFeeDetailsDto.class, "tenantId", tenantId, "outpatientNo", outpatientNo, "patientId", tenantId, "orderNo", orderNo);
    }

    @Test
    void feesOfAVisitListEachOrdersItems() {
        // Setup: a 10 registration order, a 20 drug order whose prescription has two active drug
        // rows and one with status 0, and a 50 treatment item with two detail rows. That item is
        // ordered once unpaid at 50 and once paid at 5 under its own pay number.
        String prescriptionNo = "P" + unique;
        String registrationOrder = order("1", "R" + unique, tenantId, "10", null, 1);
        db.update("INSERT INTO out_prescription_drug(prescription_no,drug_name,quantity,status) VALUES(?,'药',2,1),(?,'药',2,1),(?,'作废',2,0)",
                prescriptionNo, prescriptionNo, prescriptionNo);
        String drug = order("2", prescriptionNo, tenantId, "20", null, 1);
        int item = item("50");
        db.update("INSERT INTO out_treatment_details(out_treatment_id,treatment_name,quantity) VALUES(?,'针',1),(?,'灸',1)", item, item);
        String treatmentOrder = order("7", item, tenantId, "50", null, 1);
        order("7", item, tenantId, "5", "PAY" + unique, 2);
        // queryFeeDetails returns this Redis value, keyed by visit number plus _isPrintReg, as
        // isPrintReg.
        redis.opsForValue().set(outpatientNo + "_isPrintReg", "1");

        var visitFees = orderService.queryFeeDetails(fee(null)).getData();
        assertEquals("1", visitFees.getIsPrintReg());
        // 10 + 20 + 50 = 80, leaving out the paid 5 order; the names are the entry name, the two
        // active drug rows and the two treatment detail names.
        assertAmount("80", visitFees.getTotalAmount());
        assertEquals(List.of("费", "药", "药", "针", "灸"), map(visitFees.getFeeDetailsList(), detail -> detail.getName()));
        // The item-info listing names treatment lines by the item name, where the fee listing
        // above uses detail names.
        assertEquals(List.of("费", "药", "药", "理疗", "理疗"),
                map(orderService.queryItemInfoByOutpatientNo(fee(null)).getData().getFeeDetailsList(), detail -> detail.getName()));
        assertEquals(List.of("药", "药"), map(orderService.queryFeeDetails(fee(drug)).getData().getFeeDetailsList(), detail -> detail.getName()));
        // A second visit dated 2020 for the same patient, unpaid at 9, which the per-patient
        // queries below count.
        db.update("INSERT INTO out_order(tenant_id,order_no,order_type,order_entry_name,outpatient_no,patient_id,total_amount,payment_status,status,create_time)"
                + " VALUES(?,?,'1','别的就诊',?,?,9,1,1,'2020-01-01')", tenantId, "X" + unique, "X" + unique, tenantId);
        var patientFees = orderService.queryFeeDetailsByPatientId(fee(null)).getData();
        assertEquals(List.of(3, 5), List.of(patientFees.getOrderCount(), patientFees.getFeeDetailsList().size()));
        assertEquals(4, orderService.queryFeeDetailsByPId(fee(null)).getData().get(0).getOrderCount());
        assertEquals(2, orderService.wisQueryFeeDetailsByOrderNo(fee(drug)).getData().getFeeDetailsList().size());
        // The paid listing holds only the paid order's pay number.
        assertEquals(List.of("PAY" + unique), map(orderService.queryFeePaidDetails(fee(null)).getData(), detail -> detail.getPayOrderNo()));
        assertEquals(5, orderService.queryFeeDetailsByOrderNo(List.of(registrationOrder, drug, treatmentOrder)).size());
        assertEquals(4, orderService.queryFeeItemByOrderNo(List.of(registrationOrder, drug, treatmentOrder)).size());
        assertEquals(2, orderService.queryFeeDetailsByProjectID(fromKeyValues(QueryFeeDetailsListDto.class, "orderNo", treatmentOrder)).getData().size());
        // An order number that matches nothing answers with this message.
        assertEquals("找不到订单!", orderService.queryFeeDetailsByProjectID(fromKeyValues(QueryFeeDetailsListDto.class, "orderNo", unique)).getMsg());
        var managementRecord = orderService.feeManagement(fromKeyValues(FeeManagemenDto.class, "tenantId", tenantId, "outpatientNo", outpatientNo))
                .getData().getRecords().get(0);
        // Fee management for the visit counts 4 orders, 5.00 paid from the paid treatment order
        // and the same 80.00 unpaid as above.
        assertEquals("4 5.00 80.00", managementRecord.getOrderCount() + " " + managementRecord.getPaidAmount() + " " + managementRecord.getUnpaidAmount());
    }

    /**
     * outTradeNo carries the pay order number, transactionId the run suffix and deliverystationno
     * the station value.
     */
    PaymentOrderUpdateDTO pay(String payOrderNo, String station) {
        return fromKeyValues(PaymentOrderUpdateDTO.class, "outTradeNo", payOrderNo, "transactionId", unique, "payTime", new Date(),
                "deliverystationno", station);
    }

    @Test
    void paymentMarksOrdersRecordsAndPaymentPaid() {
        // Each pay number covers a 50 treatment order and a 30 drug order, matching its 80 payment
        // row.
        for (String station : new String[]{"3", "2", "4"}) {
            String payOrderNo = station + unique, treatmentOrder = order("7", item("50"), tenantId, "50", payOrderNo, 1);
            order("2", "P" + unique, tenantId, "30", payOrderNo, 1);
            db.update("INSERT INTO out_order_payment(pay_order_no,total_amount,payment_status,status) VALUES(?,80,1,1)", payOrderNo);
            orderService.paymentOrderUpdate(pay(payOrderNo, station));
            assertAmount("50", byNo(treatmentOrder).getActualPayment());
            // One payment record exists per order under the pay number.
            assertEquals(one("SELECT COUNT(*) FROM out_order WHERE pay_order_no=?", payOrderNo),
                    one("SELECT COUNT(*) FROM out_order_payment_record WHERE pay_order_no=?", payOrderNo));
            assertEquals("50.00", one("SELECT actual_payment FROM out_order_payment_record WHERE order_no=?", treatmentOrder));
            // A distinct concatenation equal to "2" means every order under the pay number now has
            // payment status 2.
            assertEquals("2", one("SELECT GROUP_CONCAT(DISTINCT payment_status) FROM out_order WHERE pay_order_no=?", payOrderNo));
            // The payment row shows status 2, channel WX and the run suffix as transaction number.
            assertEquals("2WX" + unique,
                    one("SELECT CONCAT(payment_status,pay_channel,payment_transaction_no) FROM out_order_payment WHERE pay_order_no=?", payOrderNo));
        }
        String registrationOrder = order("1", "R" + unique, tenantId, "10", "R" + unique, 1);
        // Registration payments go through regOrderUpdate, with no station.
        orderService.regOrderUpdate(pay("R" + unique, null));
        assertEquals(2, byNo(registrationOrder).getPaymentStatus());
        assertEquals(registrationOrder + " 10.00",
                one("SELECT CONCAT(order_no,' ',actual_payment) FROM out_order_payment_record WHERE payment_status=2 AND pay_order_no=?", "R" + unique));
        // a repeated notification of a paid registration is ignored
        assertEquals(200, orderService.regOrderUpdate(pay("R" + unique, null)).getCode());
    }

    @Test
    void largeScreenFiguresAddUpTenantOnesPayments() {
        // Totals are compared before and after the insert because other tenant-1 payments may
        // already exist; only the difference has to be 12.34.
        var before = orderService.queryLargeScreenInfo();
        db.update("INSERT INTO out_order_payment(tenant_id,pay_order_no,actual_payment,payment_status,payment_time,status) VALUES(1,?,12.34,2,NOW(),1)", unique);
        var after = orderService.queryLargeScreenInfo();
        assertAmount("12.34", new BigDecimal(after.getZsr()).subtract(new BigDecimal(before.getZsr())));
        assertAmount("12.34", new BigDecimal(after.getDyzsr()).subtract(new BigDecimal(before.getDyzsr())));
        // The last ndzsrList entry is for the current year.
        assertEquals(String.valueOf(java.time.Year.now()), after.getNdzsrList().get(after.getNdzsrList().size() - 1).getYear());
    }
}
