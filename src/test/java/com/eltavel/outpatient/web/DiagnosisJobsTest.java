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

    private ResultActions call(String url, int tenant, String body) throws Exception {
        return mvc.perform(post(url).header("tenant-id", tenant).header("user-id", 1)
                .header("user-name", "%E5%BC%A0%E5%8C%BB%E7%94%9F")
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private int newTenant() {
        return (int) Math.floorMod(System.nanoTime(), 1_000_000_000L) + 1000;
    }

    private OutIcdItem icd(int tenant, String code) {
        return icdMapper.selectOne(Wrappers.<OutIcdItem>lambdaQuery().eq(OutIcdItem::getTenantId, tenant).eq(OutIcdItem::getIcdCode, code));
    }

    @Test
    void icdAddEditDeleteAndQueryByCodes() throws Exception {
        int t = newTenant();
        call("/outIcdItem/v1/addIcd", t, "{\"icdCode\":\"I10\",\"icdName\":\"高血压\",\"diagnosticType\":\"1\"}")
                .andExpect(jsonPath("$.code").value(200));
        call("/outIcdItem/v1/addIcd", t, "{\"icdCode\":\"E11\",\"icdName\":\"糖尿病\",\"diagnosticType\":\"1\"}");
        OutIcdItem added = icd(t, "E11");
        assertEquals((byte) 1, added.getStatus());
        call("/outIcdItem/v1/editIcd", t, "{\"id\":" + added.getId() + ",\"icdName\":\"2型糖尿病\"}")
                .andExpect(jsonPath("$.code").value(200));
        call("/outIcdItem/v1/delIcd", t, "{\"id\":" + icd(t, "I10").getId() + "}");
        assertEquals((byte) 0, icd(t, "I10").getStatus());

        call("/outIcdItem/queryIcdByCode", t, "[\"I10\",\"E11\",\"X99\"]")
                .andExpect(jsonPath("$.data[*].icdName", contains("2型糖尿病")));
        call("/outIcdItem/v1/queryIcd", t, "{\"icdSerch\":\"压\"}").andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void pinyinCodesOfOneTenantAndQueryRules() throws Exception {
        int t = newTenant();
        for (String[] r : new String[][]{{"I10", "高血压"}, {"I11", "高血压心脏病"}, {"J06", "急性上呼吸道感染"}}) {
            call("/outIcdItem/v1/addIcd", t, "{\"icdCode\":\"" + r[0] + "\",\"icdName\":\"" + r[1] + "\",\"diagnosticType\":\"1\"}");
        }
        call("/outIcdItem/v1/addIcd", t + 1, "{\"icdCode\":\"I10\",\"icdName\":\"高血压\"}");
        call("/outIcdItem/changeForPyCode", t, "").andExpect(jsonPath("$.code").value(200));
        assertEquals("GXY", icd(t, "I10").getIcdNamePinyin());
        assertEquals("JXSHXDGR", icd(t, "J06").getIcdNamePinyin());
        assertNull(icd(t + 1, "I10").getIcdNamePinyin());

        // pinyin search, shortest name first, paged
        call("/outIcdItem/v1/queryIcd", t, "{\"icdSerch\":\"gxy\",\"page\":1,\"pageSize\":1}")
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.list[*].icdCode", contains("I10")));
        // the code is searched only together with diagnosticType
        call("/outIcdItem/v1/queryIcd", t, "{\"icdSerch\":\"J06\"}").andExpect(jsonPath("$.data.total").value(0));
        call("/outIcdItem/v1/queryIcd", t, "{\"icdSerch\":\"J06\",\"diagnosticType\":\"1\"}")
                .andExpect(jsonPath("$.data.list[*].icdCode", contains("J06")));
        call("/outIcdItem/v1/queryIcd", t, "{\"icdCode\":\"I11\"}").andExpect(jsonPath("$.data.total").value(1));
        call("/outIcdItem/v1/queryIcd", t, "{\"page\":0}").andExpect(jsonPath("$.msg").value("页码不能小于1"));
    }

    @Test
    void drugIndicationPassesOrRefusesSave() throws Exception {
        String no = "MZ" + System.nanoTime();
        String limited = "MI" + System.nanoTime();
        AdmissionEntity visit = new AdmissionEntity();
        visit.setTenantId(1);
        visit.setOutpatientNo(no);
        visit.setPatientName("李四");
        admissionMapper.insert(visit);
        for (String code : new String[]{"I10", "E11"}) {
            OutMedicalRecordDiagnosis d = new OutMedicalRecordDiagnosis();
            d.setTenantId(1);
            d.setOutpatientNo(no);
            d.setIcdCode(code);
            diagnosisMapper.insert(d);
        }
        hlRimpService.saveBatch(Arrays.asList(rimp(limited, "I10"), rimp(limited, "E11"), rimp(limited + "B", "I10")));
        String body = "{\"outpatientNo\":\"" + no + "\",\"prescriptionType\":\"2\",\"prescriptionClassifyType\":1,\"drugList\":["
                + "{\"drugCode\":\"D1\",\"medicalInsuranceCode\":\"%s\",\"quantity\":2,\"drugPriceAmount\":3},"
                + "{\"drugCode\":\"D2\",\"medicalInsuranceCode\":\"NONE%s\",\"quantity\":1,\"drugPriceAmount\":1}]}";

        call("/outPrescription/v1/savePrescription", 1, String.format(body, limited, limited))
                .andExpect(jsonPath("$.code").value(200));
        Exception refused = assertThrows(Exception.class,
                () -> call("/outPrescription/v1/savePrescription", 1, String.format(body, limited + "B", limited)));
        assertTrue(refused.getCause().getMessage().contains("诊断代码 E11 不存在于"), refused.getMessage());
        assertEquals(1, prescriptionMapper.selectCount(Wrappers.<OutPrescription>lambdaQuery().eq(OutPrescription::getOutpatientNo, no)));
    }

    private HlRimpEntity rimp(String projectCode, String diagCode) {
        HlRimpEntity e = new HlRimpEntity();
        e.setProjectCode(projectCode);
        e.setDiagCode(diagCode);
        return e;
    }
}
