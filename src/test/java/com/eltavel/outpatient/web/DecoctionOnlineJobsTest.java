package com.eltavel.outpatient.web;

import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import com.eltavel.outpatient.data.repository.OutPrescriptionDrugMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionMapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import javax.servlet.ServletException;
import java.math.BigDecimal;

import static org.hamcrest.Matchers.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class DecoctionOnlineJobsTest {

    private static final String T = "90909";
    private static final String P = "/outPrescription";
    @Autowired
    private MockMvc mvc;
    @Autowired
    private OutPrescriptionMapper rxMapper;
    @Autowired
    private OutPrescriptionDrugMapper drugMapper;
    private final int id = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000);
    private final String op = "OP9-" + id;

    private String rx(int decoction, int online, Integer check, Integer review, int status) {
        String no = "I9-" + System.nanoTime();
        OutPrescription p = new OutPrescription();
        p.setTenantId(Integer.valueOf(T));
        p.setPrescriptionNo(no);
        p.setOutpatientNo(op);
        p.setStatus(status);
        p.setPatientId(id);
        p.setDoctorId(id);
        p.setPrescriptionType("3");
        p.setDecoctionFlag(decoction);
        p.setOnlineFlag(online);
        p.setPharmacistCheckStatus(check);
        p.setReviewStatus(review);
        rxMapper.insert(p);
        OutPrescriptionDrug d = new OutPrescriptionDrug();
        d.setPrescriptionNo(no);
        d.setDrugName("黄芪" + no);
        d.setQuantity(BigDecimal.TEN);
        drugMapper.insert(d);
        return no;
    }

    private String dec(Integer review) { return rx(1, 0, null, review, 1); }

    private String onl(Integer check) { return rx(0, 1, check, null, 1); }

    private OutPrescription row(String no) {
        return rxMapper.selectOne(Wrappers.<OutPrescription>lambdaQuery().eq(OutPrescription::getPrescriptionNo, no));
    }

    private MockHttpServletRequestBuilder h(MockHttpServletRequestBuilder b) {
        return b.header("tenant-id", T).header("user-id", "7").header("user-name", "%E6%9D%8E%E8%8D%AF%E5%B8%88")
                .contentType(MediaType.APPLICATION_JSON);
    }

    private ResultActions call(MockHttpServletRequestBuilder b) throws Exception { return mvc.perform(h(b)); }

    private ResultActions send(String url, String json) throws Exception { return call(post(P + url).content(json)); }

    private String fails(MockHttpServletRequestBuilder b) {
        return assertThrows(ServletException.class, () -> mvc.perform(h(b))).getCause().getMessage();
    }

    @Test
    void tisaneSelectListsNormalDecoctionsWithDrugs() throws Exception {
        String a = dec(null), b = dec(1);
        rx(1, 0, null, null, 0);
        rx(0, 0, null, null, 1);
        call(get(P + "/v1/tisane/select").param("outpatientNo", op)).andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[*].prescriptionNo", contains(b, a)))
                .andExpect(jsonPath("$.data.records[0].drugs[0].drugName").value("黄芪" + b));
        call(get(P + "/v1/tisane/select").param("outpatientNo", op).param("reviewStatus", "0"))
                .andExpect(jsonPath("$.data.records[*].prescriptionNo", contains(a)));
    }

    @Test
    void faceSheetListsPassedUnprintedThenPrinted() throws Exception {
        String a = dec(1);
        dec(null);
        dec(2);
        call(get(P + "/v1/tisane/queryFaceSheetSelect").param("outpatientNo", op).param("printStatus", "0"))
                .andExpect(jsonPath("$.data.records[*].prescriptionNo", contains(a)));
        call(post(P + "/v1/tisane/updatePrintTime").header("X-Forwarded-For", "10.9.8.7").content("{\"prescriptionNo\":\"" + a + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("10.9.8.7", row(a).getPrintIp());
        assertNotNull(row(a).getPrintTime());
        call(get(P + "/v1/tisane/queryFaceSheetSelect").param("outpatientNo", op).param("printStatus", "0"))
                .andExpect(jsonPath("$.data.total").value(0));
        send("/v1/tisane/updatePrintTime", "{\"prescriptionNo\":\"NO-" + id + "\"}").andExpect(jsonPath("$.msg").value("处方编号错误"));
    }

    @Test
    void detailAndPrintDetails() throws Exception {
        String a = dec(1), b = dec(1), c = dec(null);
        call(get(P + "/v1/tisane/select/detail").param("prescriptionNo", c))
                .andExpect(jsonPath("$.data.drugCount").value(1)).andExpect(jsonPath("$.data.drugs[0].drugName").value("黄芪" + c));
        call(get(P + "/v1/tisane/select/printDetail").param("prescriptionNo", a)).andExpect(jsonPath("$.data.prescriptionNo").value(a));
        send("/v1/tisane/select/printDetailAll", "{\"prescriptionNos\":[\"" + a + "\",\"" + b + "\"]}")
                .andExpect(jsonPath("$.data[*].prescriptionNo", contains(a, b)));
        assertTrue(fails(get(P + "/v1/tisane/select/printDetail").param("prescriptionNo", c)).contains("未审核通过"));
        assertTrue(fails(post(P + "/v1/tisane/select/printDetailAll").content("{\"prescriptionNos\":[\"" + a + "\",\"NO-" + id + "\"]}")).contains("NO-" + id));
        assertTrue(fails(get(P + "/v1/tisane/select/detail").param("prescriptionNo", rx(1, 0, null, 1, 0))).contains("不存在"));
    }

    @Test
    void reviewThenPushOnce() throws Exception {
        String a = dec(null);
        assertTrue(fails(post(P + "/v1/tisane/push").content("{\"id\":\"" + a + "\"}")).contains("未审核通过"));
        assertTrue(fails(post(P + "/v1/tisane/review").content("{\"prescriptionNo\":\"" + a + "\",\"reviewStatus\":2}")).contains("审核意见"));
        assertTrue(fails(post(P + "/v1/tisane/review").content("{\"prescriptionNo\":\"" + a + "\",\"reviewStatus\":3}")).contains("1（通过）"));
        send("/v1/tisane/review", "{\"prescriptionNo\":\"" + a + "\",\"reviewStatus\":2,\"reviewOpinion\":\"茯苓缺货\"}");
        send("/v1/tisane/review", "{\"prescriptionNo\":\"" + a + "\",\"reviewStatus\":1}").andExpect(jsonPath("$.code").value(200));
        assertEquals(1, row(a).getReviewStatus());
        assertNull(row(a).getReviewOpinion());
        assertEquals("李药师", row(a).getReviewerName());
        send("/v1/tisane/push", "{\"id\":\"" + a + "\"}").andExpect(jsonPath("$.data", containsString(a)));
        OutPrescription pushed = row(a);
        assertEquals(1, pushed.getPushStatus());
        assertTrue(pushed.getPushReceiptNo().startsWith("DC"));
        assertTrue(fails(post(P + "/v1/tisane/push").content("{\"id\":\"" + a + "\"}")).contains(pushed.getPushReceiptNo()));
        assertTrue(fails(post(P + "/v1/tisane/review").content("{\"prescriptionNo\":\"" + a + "\",\"reviewStatus\":2,\"reviewOpinion\":\"x\"}")).contains("已推送"));
    }

    @Test
    void patientQueries() throws Exception {
        String a = dec(null), b = onl(1), c = onl(0);
        rx(0, 1, 1, null, 0);
        send("/queryPrescriptionsByPatientId", "{\"patientId\":" + id + "}").andExpect(jsonPath("$.data.prescription.prescriptionNo").value(c))
                .andExpect(jsonPath("$.data.drugList[0].drugName").value("黄芪" + c));
        send("/queryPrescriptionsList", "{\"patientId\":" + id + "}").andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[*].prescriptionNo", hasItems(a, b)));
        send("/queryPrescriptionsList2", "{\"patientId\":" + id + "}").andExpect(jsonPath("$.data[*].prescriptionNo", contains(b)));
        send("/queryPrescriptionsByPatientId", "{\"patientId\":" + (id + 1) + "}").andExpect(jsonPath("$.msg").value("该患者暂无处方"));
        send("/queryPrescriptionsByPatientId", "{}").andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void doctorListAndInfo() throws Exception {
        String a = onl(null), b = onl(2);
        dec(null);
        send("/queryPrescriptionsByDoctorId", "{\"doctorId\":" + id + "}").andExpect(jsonPath("$.data[*].prescriptionNo", contains(b, a)));
        send("/queryPrescriptionsByDoctorId", "{\"doctorId\":" + id + ",\"pharmacistCheckStatus\":0}").andExpect(jsonPath("$.data[*].prescriptionNo", contains(a)));
        call(get(P + "/queryPrescriptionsInfo").param("prescriptionNo", a))
                .andExpect(jsonPath("$.data.prescription.prescriptionNo").value(a)).andExpect(jsonPath("$.data.drugList[0].drugName").value("黄芪" + a));
    }

    @Test
    void pharmacistCheckListCheckAndUpdate() throws Exception {
        String a = onl(null), b = onl(0), c = onl(1);
        call(get(P + "/queryPrescriptionCheckList")).andExpect(jsonPath("$.data[*].prescriptionNo", hasItems(a, b)))
                .andExpect(jsonPath("$.data[*].prescriptionNo", not(hasItem(c))));
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + a + "\",\"checkStatus\":2}").andExpect(jsonPath("$.msg", containsString("审核意见")));
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + dec(null) + "\",\"checkStatus\":1}").andExpect(jsonPath("$.msg", containsString("不存在")));
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + rx(0, 1, null, null, 0) + "\",\"checkStatus\":1}").andExpect(jsonPath("$.msg", containsString("作废")));
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + a + "\",\"checkStatus\":2,\"checkOpinion\":\"剂量过大\"}").andExpect(jsonPath("$.code").value(200));
        assertEquals("剂量过大", row(a).getPharmacistCheckOpinion());
        assertEquals("李药师", row(a).getPharmacistName());
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + a + "\",\"checkStatus\":1}").andExpect(jsonPath("$.msg", containsString("已审核")));
        send("/updatePrescription", "{\"prescriptionNo\":\"" + b + "\",\"pharmacistCheckStatus\":1,\"pharmacistName\":\"王药师\"}").andExpect(jsonPath("$.data").value(1));
        assertEquals("王药师", row(b).getPharmacistName());
        send("/updatePrescription", "{\"prescriptionNo\":\"NO-" + id + "\",\"pharmacistCheckStatus\":1}").andExpect(jsonPath("$.data").value(0));
        call(get(P + "/queryPrescriptionCheckList")).andExpect(jsonPath("$.data[*].prescriptionNo", not(hasItem(a))))
                .andExpect(jsonPath("$.data[*].prescriptionNo", not(hasItem(b))));
    }
}
