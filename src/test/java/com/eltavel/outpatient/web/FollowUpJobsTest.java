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
    static final String CS = "/out/customer/service/settings/", FT = "/out/follow/up/tasks/";

    static int uid() { return 200_000_000 + (int) (System.nanoTime() % 100_000_000); }
    static String day(int plus) { return LocalDate.now().plusDays(plus).toString(); }
    static String card() { return String.format("%06d19900307%02d3X", System.nanoTime() % 1_000_000, System.nanoTime() % 100); }

    int patient(String name, String card) {
        jdbc.update("INSERT INTO patient(tenant_id,name,card_no,tel) VALUES(1,?,?,'13900001111')", name, card);
        return jdbc.queryForObject("SELECT MAX(id) FROM patient WHERE card_no=?", Integer.class, card);
    }
    int patient() { return patient("回访" + System.nanoTime(), "C" + System.nanoTime()); }
    void setting(int user, int pid) {
        jdbc.update("INSERT INTO out_customer_service_settings(user_id,patient_id,tenant_id,enable,switchs) VALUES(?,?,1,1,1)", user, pid);
    }
    void dispense(int pid, String drug, int daysAgo, int days) {
        String no = "FU" + System.nanoTime();
        jdbc.update("INSERT INTO out_prescription(tenant_id,prescription_no,outpatient_no,status,patient_id) VALUES(1,?,?,1,?)", no, "MZ" + no, pid);
        jdbc.update("INSERT INTO out_prescription_drug(tenant_id,prescription_no,drug_name,medication_days,dispense_time) VALUES(1,?,?,?,?)",
                no, drug, days, day(-daysAgo) + " 10:00:00");
    }
    List<Object> col(String sql, Object... args) { return jdbc.queryForList(sql, Object.class, args); }
    <T extends MockHttpServletRequestBuilder> T h(T b, int user) {
        b.header("tenant-id", "1").header("user-id", "" + user).header("user-name", "%E5%BC%A0");
        return b;
    }
    String call(String url, int user, String json) throws Exception {
        return mvc.perform(h(post(url), user).contentType("application/json").content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
    void onThisHost(Executable job) throws Throwable {
        Object ip = ReflectionTestUtils.getField(followUpTask, "hostIp");
        ReflectionTestUtils.setField(followUpTask, "hostIp", InetAddress.getLocalHost().getHostAddress());
        try { job.execute(); } finally { ReflectionTestUtils.setField(followUpTask, "hostIp", ip); }
    }
    <T> T js(String body, String path) { return JsonPath.read(body, path); }
    byte[] upload(String url, byte[] file) throws Exception {
        return mvc.perform(h(multipart(url).file(new MockMultipartFile("file", "f.xlsx", null, file)), 1))
                .andReturn().getResponse().getContentAsByteArray();
    }
    static byte[] xlsx(Object[][]... sheets) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (Object[][] s : sheets) {
                var sheet = wb.createSheet();
                for (int r = 0; r < s.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < s[r].length; c++)
                        if (s[r][c] instanceof Date d) row.createCell(c).setCellValue(d);
                        else row.createCell(c).setCellValue((String) s[r][c]);
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void customerServiceSettingsSaveSelectUpdateDelete() throws Exception {
        int u = uid(), u2 = u + 1, p1 = patient(), p2 = patient();
        String sel = CS + "select", upd = CS + "update", save = CS + "save", ids = p1 + "," + p2;
        jdbc.update("INSERT INTO out_follow_up_tasks(follow_type,status,user_id,patient_id,tenant_id,medication_days) VALUES(1,1,?,?,1,7)", u, p1);
        assertEquals("保存成功", js(call(save, 1, "{\"userId\":" + u + ",\"patientIds\":[" + ids + "]}"), "$.msg"));
        assertEquals(List.of(p1, p2), js(call(sel, 1, "{\"userId\":" + u + "}"), "$.data.list[*].patientId"));
        // open task follows the patient, keeps its days
        call(save, 1, "{\"userId\":" + u2 + ",\"patientIds\":[" + p1 + "]}");
        assertEquals(List.of(u2 + ",7"), col("SELECT CONCAT(user_id,',',medication_days) FROM out_follow_up_tasks WHERE patient_id=?", p1));
        call(upd, 1, "{\"oldUserId\":" + u + ",\"newUserId\":" + u2 + "}");
        assertEquals(List.of(p1, p2), js(call(sel, 1, "{\"userId\":" + u2 + "}"), "$.data.list[*].patientId"));
        assertEquals("保存成功", js(call(upd, 1, "{\"userId\":" + u + ",\"patientIds\":[" + p2 + "]}"), "$.msg"));
        assertEquals(List.of(p2), js(call(sel, 1, "{\"userId\":" + u + "}"), "$.data.list[*].patientId"));
        assertEquals("删除成功", js(call(CS + "delete", 1, "{\"patientIds\":[" + ids + "]}"), "$.msg"));
        assertEquals(List.of(), col("SELECT id FROM out_customer_service_settings WHERE patient_id IN (?,?)", p1, p2));
        assertEquals("患者id为空", js(call(save, 1, "{\"userId\":" + u + "}"), "$.msg"));
        assertEquals("参数不完整", js(call(upd, 1, "{\"oldUserId\":" + u + "}"), "$.msg"));
        assertEquals("患者id为空", js(call(CS + "delete", 1, "{}"), "$.msg"));
    }

    @Test
    void importAssignmentsSkipsFirst30828Rows() throws Exception {
        String c0 = "I" + System.nanoTime(), c1 = c0 + "a", c2 = c0 + "b";
        int p0 = patient("导入", c0), p1 = patient("导入", c1), p2 = patient("导入", c2);
        List<OutFollowUpSettingsImportVo> rows = new ArrayList<>();
        for (int i = 0; i < 30830; i++) {
            OutFollowUpSettingsImportVo vo = new OutFollowUpSettingsImportVo();
            vo.setCardNo(i == 0 ? c0 : i == 30828 ? c1 : i == 30829 ? c2 : "none");
            vo.setGroup(i == 30829 ? "第三组" : "第一组");
            rows.add(vo);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EasyExcel.write(out, OutFollowUpSettingsImportVo.class).sheet().doWrite(rows);
        upload("/out/follow/up/settings/importPatient", out.toByteArray());
        assertEquals(List.of(101, 103), col("SELECT user_id FROM out_customer_service_settings WHERE patient_id IN (?,?,?) ORDER BY patient_id", p0, p1, p2));
    }

    @Test
    void importPatientsUpdatesThoseOnFile() throws Exception {
        String card = card(), unknown = card();
        int p = patient("旧名", card);
        upload("/import", xlsx(new Object[][]{{}, {"", "", "", "新名", card},
                {"", "", "", "短号", "123"}, {"", "", "", "无档", unknown}}));
        int age = Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears();
        assertEquals(List.of("新名," + age + ",19900307,1,23年无档案患者"),
                col("SELECT CONCAT_WS(',',name,age,birthday,sex,remark) FROM patient WHERE id=?", p));
        assertEquals(List.of(), col("SELECT id FROM patient WHERE card_no=?", unknown));
    }

    @Test
    void export2MatchesPurchasesByDateAndName() throws Exception {
        String name = "购药" + System.nanoTime();
        dispense(patient(name, "C" + System.nanoTime()), "E药", 2, 5);
        Date d = Date.valueOf(day(-2));
        byte[] out = upload("/export2", xlsx(new Object[][]{},
                new Object[][]{{}, {d, name + "（复诊）"}, {d, "查无" + name}}));
        List<TestExcel> rows = EasyExcel.read(new ByteArrayInputStream(out)).head(TestExcel.class).sheet().doReadSync();
        assertEquals(List.of(day(-2) + "," + name + ",13900001111"),
                rows.stream().map(r -> r.getDrugTime() + "," + r.getName() + "," + r.getTel()).toList());
    }

    @Test
    void myPatientsWithNextFollowUpDate() throws Exception {
        int u = uid(), pa = patient(), pb = patient(), pc = patient();
        setting(u, pa);
        setting(u, pb);
        setting(u, pc);
        dispense(pa, "M药", 4, 7);
        for (int daysAgo : new int[]{12, 8, 4}) dispense(pc, "M药", daysAgo, 5);
        String body = call(FT + "queryMyPatient", u, "{}");
        assertEquals(List.of(day(6)), js(body, "$.data.list[?(@.patientId==" + pa + ")].taskDate"));
        assertEquals(List.of(day(6)), js(body, "$.data.list[?(@.patientId==" + pc + ")].taskDate"));
        assertEquals(List.of("未购药"), js(body, "$.data.list[?(@.patientId==" + pb + ")].taskDate"));
    }

    @Test
    void createTaskBehindHostGate() throws Throwable {
        int u = uid(), p1 = patient(), p2 = patient();
        setting(u, p1);
        setting(u, p2);
        dispense(p1, "T甲", 4, 7);
        dispense(p2, "T乙", 13, 5);
        dispense(p2, "T乙", 10, 5);
        String sql = "SELECT CONCAT_WS(',',follow_type,user_id,drug_name,follow_up_date,medication_days) FROM out_follow_up_tasks WHERE patient_id IN (?,?) ORDER BY patient_id";
        assertEquals("保存成功", js(call(FT + "test", 1, "{}"), "$.msg"));
        followUpTask.createTask();
        assertEquals(List.of(), col(sql, p1, p2));
        onThisHost(() -> { followUpTask.createTask(); followUpTask.createTask(); });
        assertEquals(List.of("1," + u + ",T甲," + day(3) + ",7", "2," + u + ",T乙," + day(-3) + ",10"), col(sql, p1, p2));
    }

    @Test
    void taskSelectDetailUpdate() throws Exception {
        int u = uid(), p = patient();
        setting(u, p);
        dispense(p, "D药", 13, 5);
        dispense(p, "D药", 10, 5);
        dispense(p, "别的药", 2, 3);
        jdbc.update("INSERT INTO out_follow_up_tasks(follow_type,status,user_id,patient_id,tenant_id,drug_name,follow_up_date,medication_days) VALUES(2,1,?,?,1,'D药',?,10)", u, p, day(-3));
        String sel = FT + "select";
        int id = (Integer) js(call(sel, u, "{}"), "$.data.list[0].id");
        jdbc.update("DELETE FROM out_customer_service_settings WHERE patient_id=?", p);
        assertEquals(List.of(day(-5), day(-8)), js(call(FT + "queryTaskDetail", u, "{\"id\":" + id + "}"), "$.data[*].followUpDate"));
        assertEquals("修改成功", js(call(FT + "update", u, "{\"id\":" + id + ",\"status\":2,\"result\":\"已回访\"}"), "$.msg"));
        assertEquals(List.of("已回访"), js(call(sel, u, "{\"status\":2}"), "$.data.list[*].result"));
        assertEquals(List.of(), js(call(FT + "queryTaskDetail", u, "{\"id\":-1}"), "$.data"));
    }

    @Test
    void allocationOfNewPatients() throws Throwable {
        setting(uid(), patient());
        int p1 = patient(), p2 = patient();
        call("/test", 1, "{}");
        String sql = "SELECT user_id FROM out_customer_service_settings WHERE patient_id IN (?,?) ORDER BY patient_id";
        assertEquals(List.of(101, 102), col(sql, p1, p2));
        int p3 = patient(), p4 = patient();
        followUpTask.allocationPatient();
        assertEquals(List.of(), col(sql, p3, p4));
        onThisHost(followUpTask::allocationPatient);
        assertEquals(List.of(101, 102), col(sql, p3, p4));
    }
}
