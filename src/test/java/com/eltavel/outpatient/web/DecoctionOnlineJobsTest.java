/*
 * Runs the prescription web endpoints end to end over MockMvc against the real mappers. Each test
 * inserts its own prescriptions and drugs under a tenant and person id made from the clock. It
 * then calls decoction, print, review and push endpoints, and patient, doctor and pharmacist-check
 * endpoints. It checks both the JSON replies and the rows left in the database. Some errors come
 * back as a message in the body, and others as an exception that MockMvc rethrows.
 */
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

    private static final String PREFIX = "/outPrescription";
    @Autowired
    private MockMvc mvc;
    @Autowired
    private OutPrescriptionMapper prescriptionMapper;
    @Autowired
    private OutPrescriptionDrugMapper drugMapper;
    /**
     * JUnit makes a new instance per test, so each test gets its own tenant; e.g. nanoTime
     * 123456789012345 gives remainder 789012345 and tenant 1789012345, which stays below
     * Integer.MAX_VALUE. The exact totals and orderings asserted below rely on this isolation.
     */
    private final int tenantId = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000);
    /**
     * Patient and doctor ids reuse the tenant number, so per-patient and per-doctor queries see
     * only this test's rows.
     */
    private final int personId = tenantId;

    /**
     * Inserts one prescription of type "3" with the given decoction and online flags, check,
     * review and status values, plus a single drug of quantity 10. The drug's name ends with the
     * prescription number so assertions can tell drugs apart. Numbers come from nanoTime, so each
     * call in a test gets a distinct number.
     */
    private String prescription(int decoction, int online, Integer check, Integer review, int status) {
        String no = "I9-" + System.nanoTime();
        OutPrescription prescription = new OutPrescription();
        prescription.setTenantId(tenantId);
        prescription.setPrescriptionNo(no);
        prescription.setOutpatientNo("OP9-" + personId);
        prescription.setStatus(status);
        prescription.setPatientId(personId);
        prescription.setDoctorId(personId);
        prescription.setPrescriptionType("3");
        prescription.setDecoctionFlag(decoction);
        prescription.setOnlineFlag(online);
        prescription.setPharmacistCheckStatus(check);
        prescription.setReviewStatus(review);
        prescriptionMapper.insert(prescription);
        OutPrescriptionDrug drug = new OutPrescriptionDrug();
        drug.setPrescriptionNo(no);
        drug.setDrugName("黄芪" + no);
        drug.setQuantity(BigDecimal.TEN);
        drugMapper.insert(drug);
        return no;
    }

    /**
     * A decoction prescription, not online, with status 1 and the given review status.
     */
    private String decoction(Integer review) { return prescription(1, 0, null, review, 1); }

    /**
     * An online prescription, not for decoction, with status 1 and the given pharmacist check
     * status.
     */
    private String online(Integer check) { return prescription(0, 1, check, null, 1); }

    private OutPrescription row(String no) {
        return prescriptionMapper.selectOne(Wrappers.<OutPrescription>lambdaQuery().eq(OutPrescription::getPrescriptionNo, no));
    }

    private MockHttpServletRequestBuilder withHeaders(MockHttpServletRequestBuilder request) {
        // Every request carries the test tenant, user 7 and a percent-encoded user name, which
        // lets a non-ASCII name travel in an HTTP header.
        return request.header("tenant-id", tenantId).header("user-id", "7").header("user-name", "%E6%9D%8E%E8%8D%AF%E5%B8%88")
                .contentType(MediaType.APPLICATION_JSON);
    }

    private ResultActions call(MockHttpServletRequestBuilder request) throws Exception { return mvc.perform(withHeaders(request)); }

    private ResultActions send(String url, String json) throws Exception { return call(post(PREFIX + url).content(json)); }

    /**
     * For endpoints that let an exception escape, MockMvc rethrows it wrapped in a
     * ServletException; the cause's message is returned for the caller to inspect.
     */
    private String fails(MockHttpServletRequestBuilder request) {
        return assertThrows(ServletException.class, () -> mvc.perform(withHeaders(request))).getCause().getMessage();
    }

    @Test
    void tisaneSelectListsNormalDecoctionsWithDrugs() throws Exception {
        // Only the two decoctions with status 1 are expected; the status-0 decoction and the
        // non-decoction are left out, and the newer one comes first.
        String first = decoction(null), second = decoction(1);
        prescription(1, 0, null, null, 0);
        prescription(0, 0, null, null, 1);
        call(get(PREFIX + "/v1/tisane/select")).andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[*].prescriptionNo", contains(second, first)))
                .andExpect(jsonPath("$.data.records[0].drugs[0].drugName").value("黄芪" + second));
    }

    @Test
    void faceSheetListThenPrintTime() throws Exception {
        String sheet = decoction(1);
        call(get(PREFIX + "/v1/tisane/queryFaceSheetSelect")).andExpect(jsonPath("$.data.records[*].prescriptionNo", contains(sheet)));
        // The print IP is expected to come from X-Forwarded-For, and an unknown number returns an
        // error message rather than throwing.
        call(post(PREFIX + "/v1/tisane/updatePrintTime").header("X-Forwarded-For", "10.9.8.7").content("{\"prescriptionNo\":\"" + sheet + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("10.9.8.7", row(sheet).getPrintIp());
        assertNotNull(row(sheet).getPrintTime());
        send("/v1/tisane/updatePrintTime", "{\"prescriptionNo\":\"NO-" + personId + "\"}").andExpect(jsonPath("$.msg").value("处方编号错误"));
    }

    @Test
    void detailAndPrintDetails() throws Exception {
        String first = decoction(1), second = decoction(null);
        // drugCount is 1 because the helper inserts exactly one drug per prescription.
        call(get(PREFIX + "/v1/tisane/select/detail").param("prescriptionNo", second))
                .andExpect(jsonPath("$.data.drugCount").value(1)).andExpect(jsonPath("$.data.drugs[0].drugName").value("黄芪" + second));
        call(get(PREFIX + "/v1/tisane/select/printDetail").param("prescriptionNo", first)).andExpect(jsonPath("$.data.prescriptionNo").value(first));
        // printDetailAll returns results in the order the numbers were sent, and one unknown
        // number fails the whole request with that number in the message.
        send("/v1/tisane/select/printDetailAll", "{\"prescriptionNos\":[\"" + first + "\",\"" + second + "\"]}")
                .andExpect(jsonPath("$.data[*].prescriptionNo", contains(first, second)));
        String unknown = "NO-" + personId;
        assertTrue(fails(post(PREFIX + "/v1/tisane/select/printDetailAll").content("{\"prescriptionNos\":[\"" + first + "\",\"" + unknown + "\"]}")).contains(unknown));
        // A decoction whose status is 0 is reported as not existing by the detail endpoint.
        assertTrue(fails(get(PREFIX + "/v1/tisane/select/detail").param("prescriptionNo", prescription(1, 0, null, 1, 0))).contains("不存在"));
    }

    @Test
    void reviewWritesItsOwnOpinionThenPush() throws Exception {
        String reviewed = decoction(null);
        // A rejection stores its opinion; the approval that follows sends none, and the stored
        // opinion is expected to be cleared rather than kept.
        send("/v1/tisane/review", "{\"prescriptionNo\":\"" + reviewed + "\",\"reviewStatus\":2,\"reviewOpinion\":\"茯苓缺货\"}");
        assertEquals("茯苓缺货", row(reviewed).getReviewOpinion());
        send("/v1/tisane/review", "{\"prescriptionNo\":\"" + reviewed + "\",\"reviewStatus\":1}").andExpect(jsonPath("$.code").value(200));
        assertEquals(1, row(reviewed).getReviewStatus());
        assertNull(row(reviewed).getReviewOpinion());
        // The reviewer name is expected to be taken from the user-name header, not from the
        // request body.
        assertEquals("李药师", row(reviewed).getReviewerName());
        // Push takes the prescription number in its "id" field, then sets the push status to 1 and
        // stores a receipt number.
        send("/v1/tisane/push", "{\"id\":\"" + reviewed + "\"}").andExpect(jsonPath("$.data", containsString(reviewed)));
        OutPrescription pushed = row(reviewed);
        assertEquals(1, pushed.getPushStatus());
        assertNotNull(pushed.getPushReceiptNo());
        assertTrue(fails(post(PREFIX + "/v1/tisane/push").content("{\"id\":\"NO-" + personId + "\"}")).contains("煎药处方不存在"));
    }

    @Test
    void patientQueries() throws Exception {
        // Three prescriptions with status 1 (one decoction, one passed online, one online pending
        // check) and one passed online prescription with status 0.
        String decocted = decoction(null), passed = online(1), pending = online(0);
        prescription(0, 1, 1, null, 0);
        // By patient, a single prescription is expected: the pending online one, with its drug
        // list.
        send("/queryPrescriptionsByPatientId", "{\"patientId\":" + personId + "}").andExpect(jsonPath("$.data.prescription.prescriptionNo").value(pending))
                .andExpect(jsonPath("$.data.drugList[0].drugName").value("黄芪" + pending));
        // The full list is expected to hold 3 of the 4 inserted prescriptions, while
        // queryPrescriptionsList2 returns only the passed online one.
        send("/queryPrescriptionsList", "{\"patientId\":" + personId + "}").andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[*].prescriptionNo", hasItems(decocted, passed)));
        send("/queryPrescriptionsList2", "{\"patientId\":" + personId + "}").andExpect(jsonPath("$.data[*].prescriptionNo", contains(passed)));
        // A patient with no prescriptions gets a message, and a body without patientId gets code
        // 500.
        send("/queryPrescriptionsByPatientId", "{\"patientId\":" + (personId + 1) + "}").andExpect(jsonPath("$.msg").value("该患者暂无处方"));
        send("/queryPrescriptionsByPatientId", "{}").andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void doctorListAndInfo() throws Exception {
        // Only the two online prescriptions are expected, newest first, and the decoction is left
        // out.
        String unchecked = online(null), rejected = online(2);
        decoction(null);
        send("/queryPrescriptionsByDoctorId", "{\"doctorId\":" + personId + "}").andExpect(jsonPath("$.data[*].prescriptionNo", contains(rejected, unchecked)));
        call(get(PREFIX + "/queryPrescriptionsInfo").param("prescriptionNo", unchecked))
                .andExpect(jsonPath("$.data.prescription.prescriptionNo").value(unchecked))
                .andExpect(jsonPath("$.data.drugList[0].drugName").value("黄芪" + unchecked));
    }

    @Test
    void pharmacistCheckListCheckAndUpdate() throws Exception {
        String unchecked = online(null), pending = online(0);
        online(1);
        // The check list is expected to hold the unchecked and check-0 prescriptions but not the
        // passed one.
        call(get(PREFIX + "/queryPrescriptionCheckList")).andExpect(jsonPath("$.data[*].prescriptionNo", contains(unchecked, pending)));
        // An unknown number on the check endpoint returns a message instead of throwing.
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"NO-" + personId + "\",\"checkStatus\":1}").andExpect(jsonPath("$.msg", containsString("不存在")));
        send("/onlinePrescriptionCheck", "{\"prescriptionNo\":\"" + unchecked + "\",\"checkStatus\":2,\"checkOpinion\":\"剂量过大\"}").andExpect(jsonPath("$.code").value(200));
        assertEquals("剂量过大", row(unchecked).getPharmacistCheckOpinion());
        assertEquals("李药师", row(unchecked).getPharmacistName());
        // updatePrescription returns the number of rows changed (1 here, 0 for an unknown number),
        // and the pharmacist name from the body replaces the stored one.
        send("/updatePrescription", "{\"prescriptionNo\":\"" + pending + "\",\"pharmacistCheckStatus\":1,\"pharmacistName\":\"王药师\"}").andExpect(jsonPath("$.data").value(1));
        assertEquals("王药师", row(pending).getPharmacistName());
        send("/updatePrescription", "{\"prescriptionNo\":\"NO-" + personId + "\",\"pharmacistCheckStatus\":1}").andExpect(jsonPath("$.data").value(0));
        // After one prescription is rejected and the other passed, nothing is left awaiting a
        // check.
        call(get(PREFIX + "/queryPrescriptionCheckList")).andExpect(jsonPath("$.data", empty()));
    }
}
