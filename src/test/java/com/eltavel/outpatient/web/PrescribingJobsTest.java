/*
 * Calls the prescription HTTP endpoints through MockMvc against a live database, checking
 * responses with JsonPath and rows with plain SQL. Before each test a new patient and admission
 * visit are created under this instance's tenant id. save then posts a prescription for that
 * visit, which the tests query, pay, replace, delete, void or skin-test. Payment is simulated by
 * updating out_order directly. Requests carry tenant, user id and user name headers; most go out
 * as user 1, and a few use other user ids to reach per-doctor behaviour.
 */
package com.eltavel.outpatient.web;

import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

@SpringBootTest
@AutoConfigureMockMvc
class PrescribingJobsTest {
    @Autowired MockMvc mvc;
    @Autowired JdbcTemplate jdbc;
    /**
     * The sum stays well inside int range; each test instance gets its own value.
     */
    final int tenantId = 800_000_000 + (int) (System.nanoTime() % 100_000_000L);
    String visit;
    int patient;

    /**
     * Amoxicillin is 2 × 12.5 = 25 and penicillin 3 × 4 = 12, both in pharmacy W1; ibuprofen is 1
     * × 20 = 20 in W2. Only penicillin sets skinTest, and only ibuprofen's medicationDays of 5
     * shows up in a message below.
     */
    static final String AMOXICILLIN = "{'pharmacyId':'W1','drugCode':'Y0001','drugName':'阿莫西林胶囊','quantity':2,'drugPriceAmount':12.5,'singleDose':0.5,'dailyTimes':3,'medicationDays':7}";
    static final String PENICILLIN = "{'pharmacyId':'W1','drugCode':'Y0005','drugName':'青霉素钠注射液','quantity':3,'drugPriceAmount':4,'singleDose':8,'dailyTimes':3,'skinTest':1}";
    static final String IBUPROFEN = "{'pharmacyId':'W2','drugCode':'Y0002','drugName':'布洛芬缓释胶囊','quantity':1,'drugPriceAmount':20,'medicationDays':5}";

    @BeforeEach
    void visit() {
        // Runs before every test; the T8 prefix plus nanoTime gives each test its own visit
        // number.
        visit = "T8" + System.nanoTime();
        jdbc.update("INSERT INTO patient(tenant_id,name,sex,age,tel,card_no) VALUES(?,'李四','男',35,'13800000001','110101199001011234')", tenantId);
        // MAX(id) per tenant picks the patient just inserted, given increasing ids; the admission
        // then ties the visit to that patient under doctor id 1.
        patient = jdbc.queryForObject("SELECT MAX(id) FROM patient WHERE tenant_id=?", Integer.class, tenantId);
        jdbc.update("INSERT INTO admission(tenant_id,outpatient_no,patient_id,patient_name,doctor_id,doctor_name,dept_name,status) VALUES(?,?,?,'李四',1,'张医生','内科',1)", tenantId, visit, patient);
    }

    String call(String path, String json, int user) throws Exception {
        // Every single quote becomes a double quote before sending, so JSON values here cannot
        // contain apostrophes; the user-name header is sent percent-encoded, and the body is
        // decoded as UTF-8 so Chinese messages compare correctly.
        return mvc.perform(post(path).header("tenant-id", tenantId).header("user-id", user).header("user-name", "%E5%BC%A0%E5%8C%BB%E7%94%9F")
                .contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'))).andReturn().getResponse().getContentAsString(UTF_8);
    }

    String call(String path, String json) throws Exception {
        // Prefixes /outPrescription and acts as user 1; tests needing another user pass the full
        // path to the three-argument form.
        return call("/outPrescription" + path, json, 1);
    }

    static <T> T at(String body, String path) {
        // JsonPath.read's result is cast to whatever the caller assigns, so numbers arrive as
        // Integer or Double (such as 45.0) and arrays as List; a mismatch throws
        // ClassCastException at the assignment.
        return JsonPath.read(body, path);
    }

    String save(String type, int classify, String... drugs) throws Exception {
        // doseCount is always 3; type and classify go in as given.
        return call("/v1/savePrescription", "{'outpatientNo':'" + visit + "','prescriptionType':'" + type + "','prescriptionClassifyType':" + classify
                + ",'doseCount':3,'drugList':[" + String.join(",", drugs) + "]}");
    }

    void pay(String no) {
        jdbc.update("UPDATE out_order SET payment_status=2 WHERE prescription_no=?", no);
    }

    /**
     * The table name is pasted into the SQL, so only fixed table names are passed in.
     */
    int count(String table, String no) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE prescription_no=?", Integer.class, no);
    }

    @Test
    void openLevelComparesTheDrugWithTheDoctorsLevel() throws Exception {
        String dto = "{'drugName':'吗啡','openLevel':2}";
        // User 1 is at level 3 and may prescribe a level-2 drug; user 1002 at level 1 is refused,
        // and user 1003 has no level set.
        assertEquals("该医生开药等级为3级，可以开具吗啡（2级）", at(call("/outPrescription/checkOpenDrugOpenLevel", dto, 1), "$.data"));
        assertEquals("该医生开药等级为1级，不能开具吗啡（2级）", at(call("/outPrescription/checkOpenDrugOpenLevel", dto, 1002), "$.data"));
        assertTrue(at(call("/outPrescription/checkOpenDrugOpenLevel", dto, 1003), "$.data").toString().startsWith("该医生未设置开药等级"));
    }

    @Test
    void saveGroupsByPharmacyMakesOrdersAndSkinTestsAndAnswersTheCheck() throws Exception {
        String saved = save("2", 1, AMOXICILLIN, PENICILLIN, IBUPROFEN);
        // The W1 and W2 drugs land in two prescriptions, W1 first, as the amounts below show.
        List<String> nos = at(saved, "$.data.prescriptionNos");
        assertEquals(2, nos.size());
        assertEquals(true, at(saved, "$.data.passed"));
        // The returned mainId matches the stored main_id of the second prescription.
        assertEquals(jdbc.queryForObject("SELECT main_id FROM out_prescription WHERE prescription_no=?", String.class, nos.get(1)), at(saved, "$.data.mainId"));
        // 25 + 12 = 37.00 for W1 and 20.00 for W2.
        assertEquals(List.of("37.00", "20.00"), nos.stream().map(no -> jdbc.queryForObject(
                "SELECT order_amount FROM out_order WHERE status=1 AND order_type='2' AND prescription_no=?", String.class, no)).toList());
        // Only penicillin needs a skin test, so there is one record, while the W1 prescription
        // keeps both drug rows.
        assertEquals(1, count("out_skin_records", nos.get(0)));
        assertEquals(2, count("out_prescription_drug", nos.get(0)));
        // The check endpoint returns passed with an empty prescriptionNos list.
        String checked = call("/v1/checkPrescription", "{'outpatientNo':'" + visit + "','prescriptionType':'2','prescriptionClassifyType':1,'drugList':[" + IBUPROFEN + "]}");
        assertEquals(true, at(checked, "$.data.passed"));
        assertEquals(List.of(), at(checked, "$.data.prescriptionNos"));
    }

    @Test
    void saveRules() throws Exception {
        // Prescription type 2 with classify type 5 is refused with this message.
        assertEquals("药房非处方流转药房，请刷新页面后重开处方！", at(save("2", 5, IBUPROFEN), "$.msg"));
        List<String> nos = at(save("3", 1, AMOXICILLIN, PENICILLIN, IBUPROFEN), "$.data.prescriptionNos");
        // With type 3 the W1 prescription totals 111.00, which is 37 times the doseCount of 3.
        assertEquals("111.00", jdbc.queryForObject("SELECT total_amount FROM out_prescription WHERE prescription_no=?", String.class, nos.get(0)));
        // Posting an existing prescriptionNo replaces its drugs; with only ibuprofen left, the
        // skin record goes and the order drops to 20.00.
        String replace = "{'outpatientNo':'" + visit + "','prescriptionNo':'%s','prescriptionType':'3','prescriptionClassifyType':1,'drugList':[" + IBUPROFEN + "]}";
        call("/v1/savePrescription", replace.formatted(nos.get(0)));
        assertEquals(0, count("out_skin_records", nos.get(0)));
        assertEquals("20.00", jdbc.queryForObject("SELECT order_amount FROM out_order WHERE prescription_no=?", String.class, nos.get(0)));
        // Once the second prescription is paid, the same replacement is refused.
        pay(nos.get(1));
        assertTrue(at(call("/v1/savePrescription", replace.formatted(nos.get(1))), "$.msg").toString().startsWith("处方已缴费，不能修改"));
    }

    @Test
    void visitQueries() throws Exception {
        List<String> nos = at(save("2", 1, AMOXICILLIN, IBUPROFEN), "$.data.prescriptionNos");
        String byNo = "{'prescriptionNo':'" + nos.get(0) + "'}", byVisit = "{'outpatientNo':'" + visit + "'}";
        // 25 + 20 = 45 across both prescriptions, read back as a Double.
        assertEquals(45.0, at(call("/v1/queryPrescriptions", byVisit), "$.data.totalAmount"));
        assertEquals("Y0001", at(call("/v1/queryPrescriptionsByNo", byNo), "$.data.drugList[0].drugCode"));
        // This endpoint takes a GET query parameter instead of a JSON body.
        String detail = mvc.perform(get("/outPrescription/v1/queryPrescriptionsByJSKFNo").param("prescriptionNo", nos.get(1)))
                .andReturn().getResponse().getContentAsString(UTF_8);
        assertEquals(List.of("男", 1), List.of(at(detail, "$.data.sex"), at(detail, "$.data.paymentStatus")));
        assertEquals(2, (int) at(call("/v1/queryWesternMedicine", byVisit), "$.data.length()"));
        assertEquals("110101199001011234", at(call("/v1/queryPrescriptionPrintingData", byNo), "$.data.cardNo"));
        assertEquals(nos.get(0), at(call("/v1/select/byno", byNo), "$.data.prescriptionNo"));
        assertEquals(2, (int) at(call("/v1/select", byVisit), "$.data.total"));
        assertEquals("布洛芬缓释胶囊", at(call("/v1/queryByDoctor", byVisit), "$.data.records[0].drugNames"));
        // Acting as user 1001, the same query returns a total of 0.
        assertEquals(0, (int) at(call("/outPrescription/v1/queryByDoctor", byVisit, 1001), "$.data.total"));
        assertEquals(2, (int) at(call("/v1/queryPatientDrugByOutpatient", byVisit), "$.data.total"));
        // After the second prescription moves to another tenant, deleting it under this tenant
        // reports it as missing.
        jdbc.update("UPDATE out_prescription SET tenant_id=? WHERE prescription_no=?", tenantId + 1, nos.get(1));
        assertEquals("处方不存在：" + nos.get(1), at(call("/v1/deletePrescriptionsByNo", "{'prescriptionNo':'" + nos.get(1) + "'}"), "$.msg"));
    }

    @Test
    void historyUnpaidListAndObtainDrug() throws Exception {
        List<String> nos = at(save("2", 1, AMOXICILLIN, IBUPROFEN), "$.data.prescriptionNos");
        // With a page size of 1, total still counts both prescriptions while the page holds one
        // record with one drug.
        String history = call("/v1/queryHistoricalPrescriptionList", "{'patientId':" + patient + ",'current':1,'size':1}");
        assertEquals(List.of(2, 1), List.of(at(history, "$.data.total"), at(history, "$.data.records[0].drugList.length()")));
        String obtain = "{'patientId':" + patient + ",'drugCodes':['Y0002']}";
        // The obtain check on Y0002 passes while ibuprofen is unpaid; after payment it is refused
        // with a message that mentions its 5 medication days.
        assertEquals(200, (int) at(call("/checkObtainDrug", obtain), "$.code"));
        pay(nos.get(1));
        // After the payment, the wisdom history lists only the unpaid prescription.
        assertEquals(List.of(nos.get(0)), at(call("/v1/wisdomQueryHistoricalPrescriptionList", "{'patientId':" + patient + "}"), "$.data[*].prescriptionNo"));
        assertTrue(at(call("/checkObtainDrug", obtain), "$.msg").toString().contains("用药5天"));
    }

    @Test
    void deleteVoidAndExamineStatus() throws Exception {
        String saved = save("2", 1, AMOXICILLIN, PENICILLIN, IBUPROFEN);
        List<String> nos = at(saved, "$.data.prescriptionNos");
        String main = "{'mainId':'" + at(saved, "$.data.mainId") + "'}";
        // With one prescription paid, deleting by main id is refused and the W1 order stays.
        pay(nos.get(1));
        assertTrue(at(call("/v1/deletePrescriptionsByMainId", main), "$.msg").toString().startsWith("处方已缴费，不能删除"));
        assertEquals(1, count("out_order", nos.get(0)));
        // Deleting the unpaid prescription by number removes its order, skin and drug rows.
        assertEquals("已删除处方1张", at(call("/v1/deletePrescriptionsByNo", "{'prescriptionNo':'" + nos.get(0) + "'}"), "$.data"));
        assertEquals(0, count("out_order", nos.get(0)) + count("out_skin_records", nos.get(0)) + count("out_prescription_drug", nos.get(0)));
        assertEquals(1, (int) at(call("/v1/updateExamineStatus", "{'prescriptionNo':'" + nos.get(1) + "','examineStatus':1}"), "$.data"));

        List<String> unpaid = at(save("4", 1, AMOXICILLIN, IBUPROFEN), "$.data.prescriptionNos");
        // The first type-4 prescription and the paid one are dated 2020-01-02, and the second
        // type-4 prescription the day before.
        jdbc.update("UPDATE out_prescription SET create_time='2020-01-02 10:00:00' WHERE prescription_no IN (?,?,?)", unpaid.get(0), unpaid.get(1), nos.get(1));
        jdbc.update("UPDATE out_prescription SET create_time='2020-01-01 10:00:00' WHERE prescription_no=?", unpaid.get(1));
        // Voiding by 2020-01-02 sets only the first type-4 prescription to 0; the earlier one and
        // the paid one stay 1.
        call("/voidPrescriptionByDate", "{'date':'2020-01-02'}");
        String status = "SELECT status FROM out_prescription WHERE prescription_no=?";
        assertEquals(List.of(0, 1, 1), List.of(unpaid.get(0), unpaid.get(1), nos.get(1)).stream().map(no -> jdbc.queryForObject(status, Integer.class, no)).toList());
        // The timed void then sets the earlier type-4 prescription and its order to 0, while the
        // paid prescription stays 1.
        call("/timingVoidPrescription", "{}");
        assertEquals(0, jdbc.queryForObject(status, Integer.class, unpaid.get(1)));
        assertEquals(1, jdbc.queryForObject(status, Integer.class, nos.get(1)));
        assertEquals(0, jdbc.queryForObject("SELECT status FROM out_order WHERE prescription_no=?", Integer.class, unpaid.get(1)));
    }

    @Test
    void skinTestsListAndPerform() throws Exception {
        save("2", 1, AMOXICILLIN, PENICILLIN);
        String list = "{'outpatientNo':'" + visit + "','status':%d}";
        // Takes the first pending skin test (status 0); performing it records the result once, a
        // repeat is refused, and the result then shows under status 1.
        Integer id = at(call("/v1/querySkinTestList", list.formatted(0)), "$.data.records[0].id");
        String perform = "{'id':" + id + ",'result':'阴性'}";
        assertEquals("皮试结果已记录：青霉素钠注射液 阴性", at(call("/v1/performSkinTest", perform), "$.data"));
        assertEquals("该皮试已执行，不能重复执行", at(call("/v1/performSkinTest", perform), "$.msg"));
        assertEquals("阴性", at(call("/v1/querySkinTestList", list.formatted(1)), "$.data.records[0].result"));
    }
}
