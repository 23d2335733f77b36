/*
 * Exercises the ICD dictionary endpoints, and the check that refuses to save a prescription when a
 * drug's indication rules do not match the visit's diagnoses, through MockMvc in the full
 * application context. Each test takes a fresh tenant id from newTenant so rows left by earlier
 * runs stay out of totals and lookups. call posts JSON with the tenant and user headers, and
 * icdItem reads rows straight from the mapper to check what the endpoints stored. The prescription
 * test seeds the visit, its diagnoses and the rules through mappers and a service before posting.
 */
package com.eltavel.outpatient.web;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.eltavel.outpatient.api.model.OutIcdItem;
import com.eltavel.outpatient.api.model.admission.AdmissionEntity;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;
import com.eltavel.outpatient.api.model.medicalRecord.OutMedicalRecordDiagnosis;
import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.data.repository.AdmissionMapper;
import com.eltavel.outpatient.data.repository.OutIcdItemMapper;
import com.eltavel.outpatient.data.repository.OutMedicalRecordDiagnosisMapper;
import com.eltavel.outpatient.data.repository.OutPrescriptionMapper;
import com.eltavel.outpatient.web.service.HlRimpService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import java.util.Arrays;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class DiagnosisJobsTest {

    @Autowired private MockMvc mvc;
    @Autowired private OutIcdItemMapper icdMapper;
    @Autowired private AdmissionMapper admissionMapper;
    @Autowired private OutMedicalRecordDiagnosisMapper diagnosisMapper;
    @Autowired private OutPrescriptionMapper prescriptionMapper;
    @Autowired private HlRimpService hlRimpService;

    /**
     * Returns the ResultActions so callers can chain jsonPath expectations; every request carries
     * user id 1 and a percent-encoded user name.
     */
    private ResultActions call(String url, int tenantId, String body) throws Exception {
        return mvc.perform(post(url).header("tenant-id", tenantId).header("user-id", 1)
                .header("user-name", "%E5%BC%A0%E5%8C%BB%E7%94%9F")
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private int newTenant() {
        // floorMod keeps the remainder non-negative, giving ids from 1,000 to 1,000,000,999, well
        // inside int range; for example a nanoTime of 12,345,678,901,234 leaves 678,901,234 and
        // yields 678,902,234.
        return (int) Math.floorMod(System.nanoTime(), 1_000_000_000L) + 1000;
    }

    private OutIcdItem icdItem(int tenantId, String code) {
        // Reads the table directly by tenant and code, bypassing the endpoints, so soft-deleted
        // rows are found too.
        return icdMapper.selectOne(Wrappers.<OutIcdItem>lambdaQuery().eq(OutIcdItem::getTenantId, tenantId).eq(OutIcdItem::getIcdCode, code));
    }

    @Test
    void icdAddEditDeleteAndQueryByCodes() throws Exception {
        int tenantId = newTenant();
        call("/outIcdItem/v1/addIcd", tenantId, "{\"icdCode\":\"I10\",\"icdName\":\"高血压\",\"diagnosticType\":\"1\"}")
                .andExpect(jsonPath("$.code").value(200));
        call("/outIcdItem/v1/addIcd", tenantId, "{\"icdCode\":\"E11\",\"icdName\":\"糖尿病\",\"diagnosticType\":\"1\"}");
        OutIcdItem added = icdItem(tenantId, "E11");
        // A newly added item starts with status 1.
        assertEquals((byte) 1, added.getStatus());
        call("/outIcdItem/v1/editIcd", tenantId, "{\"id\":" + added.getId() + ",\"icdName\":\"2型糖尿病\"}")
                .andExpect(jsonPath("$.code").value(200));
        call("/outIcdItem/v1/delIcd", tenantId, "{\"id\":" + icdItem(tenantId, "I10").getId() + "}");
        // Deletion is soft: the row is still there afterwards, only its status has dropped to 0.
        assertEquals((byte) 0, icdItem(tenantId, "I10").getStatus());

        // Of the three codes asked for, the deleted I10 and the never-added X99 are left out, so
        // only E11 comes back, carrying the name set by the edit.
        call("/outIcdItem/queryIcdByCode", tenantId, "[\"I10\",\"E11\",\"X99\"]")
                .andExpect(jsonPath("$.data[*].icdName", contains("2型糖尿病")));
        // The character occurs only in the deleted item's name, so no result is expected.
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"icdSerch\":\"压\"}").andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void pinyinCodesOfOneTenantAndQueryRules() throws Exception {
        int tenantId = newTenant();
        // I10 and I11 both begin with the same three characters, so their pinyin initials both
        // start with GXY, which the paged search below relies on.
        for (String[] codeAndName : new String[][]{{"I10", "高血压"}, {"I11", "高血压心脏病"}, {"J06", "急性上呼吸道感染"}}) {
            call("/outIcdItem/v1/addIcd", tenantId, "{\"icdCode\":\"" + codeAndName[0] + "\",\"icdName\":\"" + codeAndName[1] + "\",\"diagnosticType\":\"1\"}");
        }
        // Same code in the next tenant and without diagnosticType, to show the pinyin job touches
        // only the tenant in the header.
        call("/outIcdItem/v1/addIcd", tenantId + 1, "{\"icdCode\":\"I10\",\"icdName\":\"高血压\"}");
        call("/outIcdItem/changeForPyCode", tenantId, "").andExpect(jsonPath("$.code").value(200));
        // Each name becomes the upper-case initials of its characters: three characters give GXY,
        // eight give JXSHXDGR.
        assertEquals("GXY", icdItem(tenantId, "I10").getIcdNamePinyin());
        assertEquals("JXSHXDGR", icdItem(tenantId, "J06").getIcdNamePinyin());
        // The other tenant's row keeps no pinyin.
        assertNull(icdItem(tenantId + 1, "I10").getIcdNamePinyin());

        // pinyin search, shortest name first, paged
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"icdSerch\":\"gxy\",\"page\":1,\"pageSize\":1}")
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.list[*].icdCode", contains("I10")));
        // the code is searched only together with diagnosticType
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"icdSerch\":\"J06\"}").andExpect(jsonPath("$.data.total").value(0));
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"icdSerch\":\"J06\",\"diagnosticType\":\"1\"}")
                .andExpect(jsonPath("$.data.list[*].icdCode", contains("J06")));
        // Filtering on icdCode works without diagnosticType.
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"icdCode\":\"I11\"}").andExpect(jsonPath("$.data.total").value(1));
        // A page number below 1 is answered with a message instead of results.
        call("/outIcdItem/v1/queryIcd", tenantId, "{\"page\":0}").andExpect(jsonPath("$.msg").value("页码不能小于1"));
    }

    @Test
    void drugIndicationPassesOrRefusesSave() throws Exception {
        String outpatientNo = "MZ" + System.nanoTime();
        // nanoTime suffixes keep the visit number and the restricted insurance code unique across
        // runs, so the rules and the count below see only this test's rows.
        String limited = "MI" + System.nanoTime();
        int tenantId = newTenant();
        AdmissionEntity visit = new AdmissionEntity();
        visit.setTenantId(tenantId);
        visit.setOutpatientNo(outpatientNo);
        visit.setPatientName("李四");
        // The visit and its diagnoses are written through mappers; the prescription body refers to
        // them only by outpatient number.
        admissionMapper.insert(visit);
        for (String code : new String[]{"I10", "E11"}) {
            OutMedicalRecordDiagnosis diagnosis = new OutMedicalRecordDiagnosis();
            diagnosis.setTenantId(tenantId);
            diagnosis.setOutpatientNo(outpatientNo);
            diagnosis.setIcdCode(code);
            diagnosisMapper.insert(diagnosis);
        }
        // one of the visit's two diagnoses matching the drug's indications is enough
        hlRimpService.saveBatch(Arrays.asList(indicationRule(limited, "I10"), indicationRule(limited + "B", "J06")));
        // The first drug's insurance code is filled in per call; the second gets a NONE-prefixed
        // code with no rule, and the first save passes with it, so only the first drug decides the
        // outcome.
        String body = "{\"outpatientNo\":\"" + outpatientNo + "\",\"prescriptionType\":\"2\",\"prescriptionClassifyType\":1,\"drugList\":["
                + "{\"drugCode\":\"D1\",\"medicalInsuranceCode\":\"%s\",\"quantity\":2,\"drugPriceAmount\":3},"
                + "{\"drugCode\":\"D2\",\"medicalInsuranceCode\":\"NONE%s\",\"quantity\":1,\"drugPriceAmount\":1}]}";

        // The rule for limited names I10, which the visit has, so the save succeeds.
        call("/outPrescription/v1/savePrescription", tenantId, String.format(body, limited, limited))
                .andExpect(jsonPath("$.code").value(200));
        // The rule for limited+B names J06, which the visit lacks; the refusal is not turned into
        // a response, so it escapes perform wrapped and its message is read from the cause.
        Exception refused = assertThrows(Exception.class,
                () -> call("/outPrescription/v1/savePrescription", tenantId, String.format(body, limited + "B", limited)));
        // The message lists both of the visit's diagnosis codes, I10,E11.
        assertTrue(refused.getCause().getMessage().contains("诊断代码 I10,E11 不存在于"), refused.getMessage());
        // Only the first save created a prescription; the refused one left nothing behind.
        assertEquals(1, prescriptionMapper.selectCount(Wrappers.<OutPrescription>lambdaQuery().eq(OutPrescription::getOutpatientNo, outpatientNo)));
    }

    /**
     * Sets only the insurance project code and the ICD code it allows.
     */
    private HlRimpEntity indicationRule(String projectCode, String diagnosisCode) {
        HlRimpEntity entity = new HlRimpEntity();
        entity.setProjectCode(projectCode);
        entity.setDiagCode(diagnosisCode);
        return entity;
    }
}
