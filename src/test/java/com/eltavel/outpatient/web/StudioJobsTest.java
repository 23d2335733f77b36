/*
 * Drives the studio doctor, studio patient, tag, questionnaire, questionnaire record and notice
 * endpoints through MockMvc against the full Spring context and its database. Each test creates
 * its rows under a key built from System.nanoTime(), so rows left by earlier runs fall outside its
 * filters. It then checks the JSON reply and reads tables back with JdbcTemplate to confirm side
 * effects. Failures are expected as a body with code 500 and a message.
 */
package com.eltavel.outpatient.web;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class StudioJobsTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Every request goes as tenant 1 and user 7, which is why later checks expect 7 as creator,
     * updater and deleter.
     */
    private ResultActions call(String url, String json) throws Exception {
        return mvc.perform(post(url).header("tenant-id", "1").header("user-id", "7").header("user-name", "%E5%BC%A0")
                .contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Only the body is asserted: a failure must come back as code 500 with exactly this msg.
     */
    private void fails(String url, String json, String message) throws Exception {
        call(url, json).andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value(message));
    }

    /**
     * queryForObject throws when no row matches, and a NULL result fails when unboxed to int, so
     * each lookup here also asserts that its row exists.
     */
    private int queryInt(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /**
     * Starts etube_push_type at 1, the value removePatient is expected to clear; the highest id
     * under the name is the new row, because callers add a nanoTime suffix to the name.
     */
    private int patient(String name) {
        jdbc.update("INSERT INTO patient(tenant_id,name,etube_push_type) VALUES (1,?,1)", name);
        return queryInt("SELECT MAX(id) FROM patient WHERE name=?", name);
    }

    @Test
    void studioDoctorsAreSavedSelectedUpdatedAndDeleted() throws Exception {
        // Modulo 10^9 keeps the value under Integer.MAX_VALUE before the cast, e.g.
        // 12,345,678,901,234 gives 678,901,234, and gives a fresh user id so that total is exactly
        // 1.
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        call("/out/etube/studio/Doctor/save", "{\"userId\":" + userId + "}").andExpect(jsonPath("$.msg").value("保存成功"));
        // Only userId was saved, so both codes come from the server, the doctor code being YS-
        // plus userId.
        call("/out/etube/studio/Doctor/select", "{\"userId\":" + userId + "}")
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.list[0].hospitalCode").value("YY-1"))
                .andExpect(jsonPath("$.data.list[0].doctorCode").value("YS-" + userId));
        int doctorId = queryInt("SELECT id FROM out_etube_studio_doctor WHERE user_id=?", userId);
        call("/out/etube/studio/Doctor/update", "{\"id\":" + doctorId + ",\"inviteCode\":\"INV\"}").andExpect(jsonPath("$.msg").value("修改成功"));
        assertEquals("INV", jdbc.queryForObject("SELECT invite_code FROM out_etube_studio_doctor WHERE id=?", String.class, doctorId));
        call("/out/etube/studio/Doctor/delete", "{\"id\":" + doctorId + "}").andExpect(jsonPath("$.msg").value("删除成功"));
        fails("/out/etube/studio/Doctor/delete", "{\"id\":" + doctorId + "}", "删除失败！");
        fails("/out/etube/studio/Doctor/save", "{}", "参数为空");
    }

    @Test
    void studioPatientsCarryTheirDiagnosesAndCanBeRemoved() throws Exception {
        String studio = "S" + System.nanoTime();
        int firstPatient = patient("甲" + studio), secondPatient = patient("乙" + studio);
        jdbc.update("INSERT INTO out_etube_studio_patient(patient_id,studio_code) VALUES (?,?),(?,?)", firstPatient, studio, secondPatient, studio);
        // Only the first patient has visits, a and b in tenant 1 and c in tenant 2, so the second
        // patient's diagnosis list must be empty.
        jdbc.update("INSERT INTO admission(tenant_id,outpatient_no,patient_id) VALUES (1,?,?),(1,?,?),(2,?,?)",
                studio + "a", firstPatient, studio + "b", firstPatient, studio + "c", firstPatient);
        // The first patient has three tenant-1 diagnosis rows with one name twice, plus one
        // tenant-2 row; expecting exactly two names in this order shows that duplicates are merged
        // and the other tenant's row is left out.
        jdbc.update("INSERT INTO out_medical_record_diagnosis(tenant_id,outpatient_no,icd_name) VALUES (1,?,'高血压'),(1,?,'糖尿病'),(1,?,'高血压'),(2,?,'别院诊断')",
                studio + "a", studio + "b", studio + "b", studio + "c");
        call("/studioPatient/queryPatientByStudio", "{\"studioCode\":\"" + studio + "\"}")
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.list[0].diagnosis", contains("高血压", "糖尿病")))
                .andExpect(jsonPath("$.data.list[1].diagnosis", empty()));
        // With size 1, page 2 holds just the second patient while total still counts both.
        call("/studioPatient/queryPatientByStudio", "{\"studioCode\":\"" + studio + "\",\"current\":2,\"size\":1}")
                .andExpect(jsonPath("$.data.total").value(2)).andExpect(jsonPath("$.data.list[0].id").value(secondPatient));

        String remove = "{\"patientId\":" + secondPatient + ",\"studioCode\":\"" + studio + "\"}";
        // Removal unlinks the patient from the studio and resets only that patient's
        // etube_push_type to 0, as the next three checks show.
        call("/studioPatient/removePatient", remove).andExpect(jsonPath("$.code").value(200));
        assertEquals(0, queryInt("SELECT etube_push_type FROM patient WHERE id=?", secondPatient));
        assertEquals(1, queryInt("SELECT etube_push_type FROM patient WHERE id=?", firstPatient));
        call("/studioPatient/queryPatientByStudio", "{\"studioCode\":\"" + studio + "\"}").andExpect(jsonPath("$.data.total").value(1));
        fails("/studioPatient/removePatient", remove, "操作失败!");
        fails("/studioPatient/removePatient", "{\"patientId\":" + secondPatient + "}", "参数不能为空！");
    }

    @Test
    void tagsAreQueriedAddedAndDeleted() throws Exception {
        // mid-afternoon local time, so a 12-hour clock would write an hour below 13
        TimeZone before = TimeZone.getDefault();
        // The offset is 15 minus the current UTC hour, e.g. 04:xx UTC gives +11 and 20:xx gives
        // -5, so local time is 15:xx; the offsets it can give, +15 to -8, are within the ±18 hours
        // ZoneOffset allows.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            tagJob();
        } finally {
            TimeZone.setDefault(before);
        }
    }

    private void tagJob() throws Exception {
        int patientId = patient("标签" + System.nanoTime());
        call("/studioPatient/addTag", "{\"patientId\":" + patientId + ",\"tagName\":\"高危\"}").andExpect(jsonPath("$.msg").value("保存成功"));
        call("/studioPatient/addTag", "{\"patientId\":" + patientId + ",\"tagName\":\"随访\"}");
        // Only one of the two tags is deleted, so the query below shows that deleted tags are
        // hidden and the other tag stays.
        int tag = queryInt("SELECT id FROM out_etube_studio_patient_tag WHERE patient_id=? AND tag_name='高危'", patientId);
        call("/studioPatient/delTag", "{\"id\":" + tag + "}")
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.msg").value("删除成功"));
        call("/studioPatient/queryTag", "{\"patientId\":" + patientId + "}")
                .andExpect(jsonPath("$.data[*].tagName", contains("随访")))
                .andExpect(jsonPath("$.data[0].createUserId").value(7));
        // Deletion is soft: the row stays with del_flag '1' and records user 7 as the deleter.
        assertEquals(7, queryInt("SELECT del_user_id FROM out_etube_studio_patient_tag WHERE id=? AND del_flag='1'", tag));
        // Both times were written near 15:00 local time, so an hour of 13 or more shows a 24-hour
        // clock, where a 12-hour one would give 3; crossing into 16:00 mid-test still passes.
        assertTrue(queryInt("SELECT HOUR(create_time) FROM out_etube_studio_patient_tag WHERE id=?", tag) >= 13);
        assertTrue(queryInt("SELECT HOUR(del_time) FROM out_etube_studio_patient_tag WHERE id=?", tag) >= 13);
        // An unknown id fails, and each endpoint rejects a missing required field with its own
        // message.
        fails("/studioPatient/delTag", "{\"id\":999999999}", "删除失败！");
        fails("/studioPatient/delTag", "{}", "id不能为空！");
        fails("/studioPatient/addTag", "{\"patientId\":" + patientId + "}", "标签名称不能为空！");
        fails("/studioPatient/queryTag", "{}", "患者id不能为空！");
    }

    @Test
    void questionnairesAreListedSavedAndEdited() throws Exception {
        String studio = "Q" + System.nanoTime();
        call("/studioQuestionnaire/saveOrEdit", "{\"studioCode\":\"" + studio + "\",\"name\":\"血压问卷\"}").andExpect(jsonPath("$.msg").value("保存成功"));
        call("/studioQuestionnaire/saveOrEdit", "{\"studioCode\":\"" + studio + "\",\"name\":\"血糖问卷\"}");
        // The filter text is only the start of the second name, so name matching is partial; the
        // creator is user 7 from the header.
        call("/studioQuestionnaire/pageList", "{\"studioCode\":\"" + studio + "\",\"name\":\"血糖\"}")
                .andExpect(jsonPath("$.data.list[*].name", contains("血糖问卷"))).andExpect(jsonPath("$.data.list[0].createId").value(7));
        int questionnaireId = queryInt("SELECT id FROM out_etube_studio_questionnaire WHERE studio_code=? AND name='血糖问卷'", studio);
        // One edit by id renames the questionnaire and sets delFlag, and afterwards only the other
        // questionnaire is listed, so flagged rows drop out of pageList.
        call("/studioQuestionnaire/saveOrEdit", "{\"id\":" + questionnaireId + ",\"name\":\"血糖随访\",\"delFlag\":\"1\"}").andExpect(jsonPath("$.code").value(200));
        assertEquals(7, queryInt("SELECT update_id FROM out_etube_studio_questionnaire WHERE id=? AND name='血糖随访'", questionnaireId));
        call("/studioQuestionnaire/pageList", "{\"studioCode\":\"" + studio + "\"}").andExpect(jsonPath("$.data.list[*].name", contains("血压问卷")));
        fails("/studioQuestionnaire/saveOrEdit", "{\"id\":999999999,\"name\":\"x\"}", "操作失败！");
    }

    @Test
    void questionnaireRecordsAreListedSavedAndDeleted() throws Exception {
        String studio = "R" + System.nanoTime();
        call("/studioQuestionnaireRecord/saveOrEdit", "{\"studioCode\":\"" + studio + "\",\"patientId\":1,\"userId\":5}").andExpect(jsonPath("$.msg").value("保存成功"));
        call("/studioQuestionnaireRecord/saveOrEdit", "{\"studioCode\":\"" + studio + "\",\"patientId\":1,\"userId\":6}");
        call("/studioQuestionnaireRecord/pageList", "{\"studioCode\":\"" + studio + "\",\"userId\":5}").andExpect(jsonPath("$.data.total").value(1));
        int recordId = queryInt("SELECT id FROM out_etube_studio_questionnaire_record WHERE studio_code=? AND user_id=5", studio);
        // delFlag is a number here but text in the questionnaire edit; the record is flagged,
        // stamped with user 7 and dropped from the list, leaving only user 6's.
        call("/studioQuestionnaireRecord/saveOrEdit", "{\"id\":" + recordId + ",\"delFlag\":1}").andExpect(jsonPath("$.code").value(200));
        assertEquals(7, queryInt("SELECT update_id FROM out_etube_studio_questionnaire_record WHERE id=? AND del_flag=1", recordId));
        call("/studioQuestionnaireRecord/pageList", "{\"studioCode\":\"" + studio + "\"}").andExpect(jsonPath("$.data.list[*].userId", contains(6)));
        fails("/studioQuestionnaireRecord/saveOrEdit", "{\"id\":999999999,\"delFlag\":1}", "操作失败！");
    }

    @Test
    void noticesAreFoundByTelTypeAndTime() throws Exception {
        String telephone = "T" + System.nanoTime();
        // Three notices for a fresh number, of types 1, 2 and 1, in rising create_time order, so
        // a, b, c matches both insertion and time order.
        jdbc.update("INSERT INTO out_anasugar_notice(tel,type,content,create_time) VALUES (?,'1','a','2024-03-01 08:00:00'),(?,'2','b','2024-03-05 15:30:00'),(?,'1','c','2024-03-10 14:00:00')",
                telephone, telephone, telephone);
        call("/anasugarNotice/receiveNotice", "{\"tel\":\"" + telephone + "\"}").andExpect(jsonPath("$.data.list[*].content", contains("a", "b", "c")));
        call("/anasugarNotice/receiveNotice", "{\"tel\":\"" + telephone + "\",\"type\":\"1\"}").andExpect(jsonPath("$.data.list[*].content", contains("a", "c")));
        // The window covers only the second notice; the first is before it and the third after it.
        call("/anasugarNotice/receiveNotice", "{\"tel\":\"" + telephone + "\",\"startTime\":\"2024-03-02 00:00:00\",\"endTime\":\"2024-03-09 00:00:00\"}")
                .andExpect(jsonPath("$.data.list[*].content", contains("b")));
        fails("/anasugarNotice/receiveNotice", "{\"type\":\"1\"}", "手机号不能为空！");
    }
}
