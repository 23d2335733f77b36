/*
 * Drives the follow-up features of tenant 1: assigning patients to service users, importing
 * assignments and patient data from spreadsheets, matching purchases in an export, listing a
 * user's patients with their next follow-up date, and the two jobs that create tasks and allocate
 * new patients. Rows are seeded straight into the tables with JdbcTemplate, and nanoTime-based
 * ids, names and cards keep each test's rows apart in the shared tenant. Requests go through
 * MockMvc with withHeaders supplying tenant, user and name, and results are checked both in the
 * JSON body and by reading the tables back. The tests show a direct job call doing nothing and a
 * call through onThisHost, which points hostIp at this machine, doing the work.
 */
package com.eltavel.outpatient.web;

import com.alibaba.excel.EasyExcel;
import com.eltavel.outpatient.api.excel.TestExcel;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import com.eltavel.outpatient.web.Task.FollowUpTask;
import com.jayway.jsonpath.JsonPath;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

@SpringBootTest
@AutoConfigureMockMvc
class FollowUpJobsTest {
    @Autowired MockMvc mvc;
    @Autowired JdbcTemplate jdbc;
    @Autowired FollowUpTask followUpTask;
    /**
     * Base paths of the service-settings and follow-up-task endpoints; each call appends the
     * action name.
     */
    static final String CS = "/out/customer/service/settings/", FT = "/out/follow/up/tasks/";

    /**
     * Ids from 200,000,000 up to 299,999,999, well above the 101 to 103 the import and allocation
     * tests expect; a nanoTime of 5,123,456,789 gives 223,456,789.
     */
    static int newUserId() { return 200_000_000 + (int) (System.nanoTime() % 100_000_000); }
    /**
     * yyyy-MM-dd text for today shifted by plus days, the form in which dates are compared with
     * JSON fields and SQL results.
     */
    static String day(int plus) { return LocalDate.now().plusDays(plus).toString(); }
    /**
     * An 18-character card: six varying digits, the birth date 19900307, two more varying digits
     * and the fixed ending 3X; the patient import test expects the birthday and age to match that
     * date.
     */
    static String card() { return String.format("%06d19900307%02d3X", System.nanoTime() % 1_000_000, System.nanoTime() % 100); }

    int patient(String name, String card) {
        jdbc.update("INSERT INTO patient(tenant_id,name,card_no,tel) VALUES(1,?,?,'13900001111')", name, card);
        // The card is unique to the call, so the largest id for it is the row just inserted; every
        // patient gets the same phone, which the export test expects back.
        return jdbc.queryForObject("SELECT MAX(id) FROM patient WHERE card_no=?", Integer.class, card);
    }
    int patient() { return patient("回访" + System.nanoTime(), "C" + System.nanoTime()); }
    /**
     * Assigns the patient to the user with the record enabled, as the task and my-patient tests
     * need.
     */
    void setting(int user, int pid) {
        jdbc.update("INSERT INTO out_customer_service_settings(user_id,patient_id,tenant_id,enable,switchs) VALUES(?,?,1,1,1)", user, pid);
    }
    void dispense(int pid, String drug, int daysAgo, int days) {
        // One prescription with a single drug line, dispensed daysAgo days before today at 10:00
        // and covering days days.
        String no = "FU" + System.nanoTime();
        jdbc.update("INSERT INTO out_prescription(tenant_id,prescription_no,outpatient_no,status,patient_id) VALUES(1,?,?,1,?)", no, "MZ" + no, pid);
        jdbc.update("INSERT INTO out_prescription_drug(tenant_id,prescription_no,drug_name,medication_days,dispense_time) VALUES(1,?,?,?,?)",
                no, drug, days, day(-daysAgo) + " 10:00:00");
    }
    /**
     * One column of every matching row, in the order the query returns.
     */
    List<Object> column(String sql, Object... args) { return jdbc.queryForList(sql, Object.class, args); }
    <T extends MockHttpServletRequestBuilder> T withHeaders(T request, int user) {
        request.header("tenant-id", "1").header("user-id", "" + user).header("user-name", "%E5%BC%A0");
        return request;
    }
    String call(String url, int user, String json) throws Exception {
        // Decodes the body as UTF-8 explicitly, since the mock response would otherwise fall back
        // to its default charset and garble the Chinese messages compared below.
        return mvc.perform(withHeaders(post(url), user).contentType("application/json").content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
    void onThisHost(Executable job) throws Throwable {
        // The old value is kept so finally can put it back even when the job throws, leaving later
        // direct calls gated.
        Object ip = ReflectionTestUtils.getField(followUpTask, "hostIp");
        ReflectionTestUtils.setField(followUpTask, "hostIp", InetAddress.getLocalHost().getHostAddress());
        try { job.execute(); } finally { ReflectionTestUtils.setField(followUpTask, "hostIp", ip); }
    }
    <T> T read(String body, String path) { return JsonPath.read(body, path); }
    byte[] upload(String url, byte[] file) throws Exception {
        // Sends the bytes as a part named file with no content type, as user 1, and returns the
        // raw response, which for the export is a workbook.
        return mvc.perform(withHeaders(multipart(url).file(new MockMultipartFile("file", "f.xlsx", null, file)), 1))
                .andReturn().getResponse().getContentAsByteArray();
    }
    /**
     * One sheet per argument and one row per inner array; java.sql.Date cells are written as dates
     * and everything else is cast to String, so any other type fails with ClassCastException. An
     * empty inner array leaves an empty row, which the tests put at row 0 above their data.
     */
    static byte[] xlsx(Object[][]... sheets) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (Object[][] cells : sheets) {
                var sheet = workbook.createSheet();
                for (int rowIndex = 0; rowIndex < cells.length; rowIndex++) {
                    Row row = sheet.createRow(rowIndex);
                    for (int cellIndex = 0; cellIndex < cells[rowIndex].length; cellIndex++)
                        if (cells[rowIndex][cellIndex] instanceof Date date) row.createCell(cellIndex).setCellValue(date);
                        else row.createCell(cellIndex).setCellValue((String) cells[rowIndex][cellIndex]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void customerServiceSettingsSaveSelectUpdateDelete() throws Exception {
        int userId = newUserId(), otherUserId = userId + 1, firstPatient = patient(), secondPatient = patient();
        String select = CS + "select", update = CS + "update", save = CS + "save", patientIds = firstPatient + "," + secondPatient;
        // An open task for the first patient under userId with 7 medication days, to see what
        // reassignment does to it.
        jdbc.update("INSERT INTO out_follow_up_tasks(follow_type,status,user_id,patient_id,tenant_id,medication_days) VALUES(1,1,?,?,1,7)", userId, firstPatient);
        assertEquals("保存成功", read(call(save, 1, "{\"userId\":" + userId + ",\"patientIds\":[" + patientIds + "]}"), "$.msg"));
        assertEquals(List.of(firstPatient, secondPatient), read(call(select, 1, "{\"userId\":" + userId + "}"), "$.data.list[*].patientId"));
        // open task follows the patient, keeps its days
        call(save, 1, "{\"userId\":" + otherUserId + ",\"patientIds\":[" + firstPatient + "]}");
        // Exactly one task row remains for the patient, now under otherUserId.
        assertEquals(List.of(otherUserId + ",7"), column("SELECT CONCAT(user_id,',',medication_days) FROM out_follow_up_tasks WHERE patient_id=?", firstPatient));
        // With oldUserId and newUserId, update moves every patient of the old user to the new one.
        call(update, 1, "{\"oldUserId\":" + userId + ",\"newUserId\":" + otherUserId + "}");
        assertEquals(List.of(firstPatient, secondPatient), read(call(select, 1, "{\"userId\":" + otherUserId + "}"), "$.data.list[*].patientId"));
        // With userId and patientIds, update instead reassigns just the listed patient, here back
        // to userId.
        assertEquals("保存成功", read(call(update, 1, "{\"userId\":" + userId + ",\"patientIds\":[" + secondPatient + "]}"), "$.msg"));
        assertEquals(List.of(secondPatient), read(call(select, 1, "{\"userId\":" + userId + "}"), "$.data.list[*].patientId"));
        assertEquals("删除成功", read(call(CS + "delete", 1, "{\"patientIds\":[" + patientIds + "]}"), "$.msg"));
        // Delete removes the settings rows themselves.
        assertEquals(List.of(), column("SELECT id FROM out_customer_service_settings WHERE patient_id IN (?,?)", firstPatient, secondPatient));
        // Missing or incomplete parameters come back as messages in the body, not as errors.
        assertEquals("患者id为空", read(call(save, 1, "{\"userId\":" + userId + "}"), "$.msg"));
        assertEquals("参数不完整", read(call(update, 1, "{\"oldUserId\":" + userId + "}"), "$.msg"));
        assertEquals("患者id为空", read(call(CS + "delete", 1, "{}"), "$.msg"));
    }

    @Test
    void importAssignmentsSavesEveryRowWithAGroup() throws Exception {
        // The cards share a nanoTime prefix and differ by suffix, so the three patients are told
        // apart only by card.
        String firstCard = "I" + System.nanoTime(), noGroupCard = firstCard + "a", lastCard = firstCard + "b";
        int firstPatient = patient("导入", firstCard), noGroupPatient = patient("导入", noGroupCard), lastPatient = patient("导入", lastCard);
        List<OutFollowUpSettingsImportVo> rows = new ArrayList<>();
        for (String[] cardAndGroup : new String[][]{{firstCard, "第一组"}, {noGroupCard, null}, {lastCard, "第三组"}}) {
            OutFollowUpSettingsImportVo vo = new OutFollowUpSettingsImportVo();
            vo.setCardNo(cardAndGroup[0]);
            vo.setGroup(cardAndGroup[1]);
            rows.add(vo);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a header row and the three rows in OutFollowUpSettingsImportVo's columns.
        EasyExcel.write(out, OutFollowUpSettingsImportVo.class).sheet().doWrite(rows);
        upload("/out/follow/up/settings/importPatient", out.toByteArray());
        // The grouped rows land with user ids 101 and 103, the row without a group gets no
        // settings row, and the row after it is still saved.
        assertEquals(List.of(firstPatient + ",101", lastPatient + ",103"), column("SELECT CONCAT(patient_id,',',user_id) FROM out_customer_service_settings "
                + "WHERE patient_id IN (?,?,?) ORDER BY patient_id", firstPatient, noGroupPatient, lastPatient));
    }

    @Test
    void importPatientsUpdatesThoseOnFile() throws Exception {
        String card = card(), unknown = card();
        int patientId = patient("旧名", card);
        // Column 3 holds the name and column 4 the card; after the empty row 0 come the known
        // card, a three-digit card and a card with no patient.
        upload("/import", xlsx(new Object[][]{{}, {"", "", "", "新名", card},
                {"", "", "", "短号", "123"}, {"", "", "", "无档", unknown}}));
        // Whole years since the birth date in the card, so the expected age goes up on each
        // birthday and holds on whatever day the test runs.
        int age = Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears();
        // CONCAT_WS skips nulls, so a field the import left empty would shorten the string and
        // fail the match.
        assertEquals(List.of("新名," + age + ",19900307,1,23年无档案患者"),
                column("SELECT CONCAT_WS(',',name,age,birthday,sex,remark) FROM patient WHERE id=?", patientId));
        // A card with no patient does not create one.
        assertEquals(List.of(), column("SELECT id FROM patient WHERE card_no=?", unknown));
    }

    @Test
    void export2MatchesPurchasesByDateAndName() throws Exception {
        String name = "购药" + System.nanoTime();
        // One purchase two days ago for a patient with a unique name.
        dispense(patient(name, "C" + System.nanoTime()), "E药", 2, 5);
        Date purchaseDate = Date.valueOf(day(-2));
        // The first sheet is empty and the purchases are on the second, below an empty row 0; one
        // row adds a suffix to the name, the other a prefix.
        byte[] out = upload("/export2", xlsx(new Object[][]{},
                new Object[][]{{}, {purchaseDate, name + "（复诊）"}, {purchaseDate, "查无" + name}}));
        List<TestExcel> rows = EasyExcel.read(new ByteArrayInputStream(out)).head(TestExcel.class).sheet().doReadSync();
        // Only the suffixed row yields an output row, carrying the plain name, the purchase date
        // and the fixed phone; the prefixed name yields nothing.
        assertEquals(List.of(day(-2) + "," + name + ",13900001111"),
                rows.stream().map(row -> row.getDrugTime() + "," + row.getName() + "," + row.getTel()).toList());
    }

    @Test
    void myPatientsWithNextFollowUpDate() throws Exception {
        int userId = newUserId(), oneDispense = patient(), noDispense = patient(), threeDispenses = patient(), longSupply = patient();
        setting(userId, oneDispense);
        setting(userId, noDispense);
        setting(userId, threeDispenses);
        setting(userId, longSupply);
        // One dispense four days ago for 7 days runs out in three days.
        dispense(oneDispense, "M药", 4, 7);
        // Runs out thirty days from today, far later than the others.
        dispense(longSupply, "M药", 0, 30);
        // Three 5-day dispenses starting 12 days ago add up to 15 days and also run out in three
        // days; counting only the last one, 4 days ago plus 5, would give one day. Both cases
        // expect a task date of day 6, three days after the supply ends.
        for (int daysAgo : new int[]{12, 8, 4}) dispense(threeDispenses, "M药", daysAgo, 5);
        String body = call(FT + "queryMyPatient", userId, "{}");
        assertEquals(List.of(day(6)), read(body, "$.data.list[?(@.patientId==" + oneDispense + ")].taskDate"));
        assertEquals(List.of(day(6)), read(body, "$.data.list[?(@.patientId==" + threeDispenses + ")].taskDate"));
        // A patient with no dispense gets a label in place of a date.
        assertEquals(List.of("未购药"), read(body, "$.data.list[?(@.patientId==" + noDispense + ")].taskDate"));
        // a follow-up beyond the reminder days is no task yet, not a missed one
        assertEquals(List.of("暂无回访任务"), read(body, "$.data.list[?(@.patientId==" + longSupply + ")].taskDate"));
    }

    @Test
    void createTaskBehindHostGate() throws Throwable {
        int userId = newUserId(), firstPatient = patient(), secondPatient = patient();
        setting(userId, firstPatient);
        setting(userId, secondPatient);
        dispense(firstPatient, "T甲", 4, 7);
        // Two 5-day dispenses of the same drug, 13 and 10 days ago.
        dispense(secondPatient, "T乙", 13, 5);
        dispense(secondPatient, "T乙", 10, 5);
        String sql = "SELECT CONCAT_WS(',',follow_type,user_id,drug_name,follow_up_date,medication_days) FROM out_follow_up_tasks WHERE patient_id IN (?,?) ORDER BY patient_id";
        // The test endpoint answers with a save message; as the assertion after the direct call
        // shows, neither made tasks for these patients.
        assertEquals("保存成功", read(call(FT + "test", 1, "{}"), "$.msg"));
        followUpTask.createTask();
        assertEquals(List.of(), column(sql, firstPatient, secondPatient));
        onThisHost(followUpTask::createTask);
        // Single dispense: 4 days ago plus 7 is day 3, type 1, 7 days. Repeated drug: the first
        // dispense 13 days ago plus the summed 10 days is day -3, type 2, 10 days.
        assertEquals(List.of("1," + userId + ",T甲," + day(3) + ",7", "2," + userId + ",T乙," + day(-3) + ",10"), column(sql, firstPatient, secondPatient));
    }

    @Test
    void taskSelectDetailUpdate() throws Exception {
        int userId = newUserId(), patientId = patient();
        setting(userId, patientId);
        dispense(patientId, "D药", 13, 5);
        dispense(patientId, "D药", 10, 5);
        // A different drug two days ago, which must not appear in the D药 task's detail.
        dispense(patientId, "别的药", 2, 3);
        // The same type-2 task, date and day count that createTask produced for this dispense
        // pattern in the test above.
        jdbc.update("INSERT INTO out_follow_up_tasks(follow_type,status,user_id,patient_id,tenant_id,drug_name,follow_up_date,medication_days) VALUES(2,1,?,?,1,'D药',?,10)", userId, patientId, day(-3));
        String select = FT + "select";
        // The fresh user has only this task, so the first entry is it.
        int id = (Integer) read(call(select, userId, "{}"), "$.data.list[0].id");
        // With the assignment gone, the detail, update and status-filtered select below still work
        // from the task's own id and user.
        jdbc.update("DELETE FROM out_customer_service_settings WHERE patient_id=?", patientId);
        // One entry per D药 dispense, latest end first: 10 days ago plus 5 is day -5, and 13 days
        // ago plus 5 is day -8.
        assertEquals(List.of(day(-5), day(-8)), read(call(FT + "queryTaskDetail", userId, "{\"id\":" + id + "}"), "$.data[*].followUpDate"));
        assertEquals("修改成功", read(call(FT + "update", userId, "{\"id\":" + id + ",\"status\":2,\"result\":\"已回访\"}"), "$.msg"));
        assertEquals(List.of("已回访"), read(call(select, userId, "{\"status\":2}"), "$.data.list[*].result"));
        // An unknown id gives an empty list rather than an error.
        assertEquals(List.of(), read(call(FT + "queryTaskDetail", userId, "{\"id\":-1}"), "$.data"));
    }

    @Test
    void allocationOfNewPatients() throws Throwable {
        setting(newUserId(), patient());
        int firstPatient = patient(), secondPatient = patient();
        // The /test endpoint allocates without the host check; the two new patients get users 101
        // and 102 in id order.
        call("/test", 1, "{}");
        String sql = "SELECT user_id FROM out_customer_service_settings WHERE patient_id IN (?,?) ORDER BY patient_id";
        assertEquals(List.of(101, 102), column(sql, firstPatient, secondPatient));
        int thirdPatient = patient(), fourthPatient = patient();
        // A direct call is gated, so the next two patients stay unassigned until the job runs on
        // this host.
        followUpTask.allocationPatient();
        assertEquals(List.of(), column(sql, thirdPatient, fourthPatient));
        onThisHost(followUpTask::allocationPatient);
        assertEquals(List.of(101, 102), column(sql, thirdPatient, fourthPatient));
    }
}
