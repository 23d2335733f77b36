/*
 * Calls two services directly rather than through HTTP: reading health samples for a patient bound
 * to a platform account, and commission records with their save, query, delete and spreadsheet
 * export. Each test picks a tenant id above one billion from nanoTime, so counts and totals see
 * only its own rows. The sample tests also copy tenant 1's dictionary into that tenant, so their
 * label and type assertions have entries to work from. The export test starts a local HTTP server
 * as image host and points the service's imgBaseUrl at it only for that test.
 */
package com.eltavel.outpatient.web;

import com.alibaba.excel.EasyExcel;
import com.eltavel.outpatient.api.dto.zyyky.GetSampleDataLastDto;
import com.eltavel.outpatient.api.exception.BusinessException;
import com.eltavel.outpatient.api.model.HwSportInfoEntity;
import com.eltavel.outpatient.api.model.OutCommissionRecordEntity;
import com.eltavel.outpatient.api.model.patient.PatientEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.data.repository.PatientMapper;
import com.eltavel.outpatient.web.service.HwSportInfoService;
import com.eltavel.outpatient.web.service.OutCommissionRecordService;
import com.github.pagehelper.PageInfo;
import com.sun.net.httpserver.HttpServer;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@AutoConfigureMockMvc
class HealthCommissionJobsTest {

    @Autowired
    private HwSportInfoService hwSportInfoService;
    @Autowired
    private OutCommissionRecordService commissionService;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private JdbcTemplate jdbc;

    /** A tenant of its own with a copy of tenant 1's dictionary and a patient bound to hw-user-1. */
    private int tenantWithBoundPatient() {
        // One billion plus a remainder below one billion stays under Integer.MAX_VALUE; a nanoTime
        // ending in 345,678,901 gives 1,345,678,901.
        int tenant = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
        // INSERT ... SELECT copies every tenant-1 dictionary row in one statement with only the
        // tenant id changed.
        jdbc.update("INSERT INTO out_dict_data (tenant_id, dict_type, dict_value, dict_label, sort, status) "
                + "SELECT ?, dict_type, dict_value, dict_label, sort, status FROM out_dict_data WHERE tenant_id = 1", tenant);
        PatientEntity patient = new PatientEntity();
        patient.setTenantId(tenant);
        patient.setName("王芳" + tenant);
        patient.setCardNo("C" + tenant);
        // The open user id is what the sample queries look the patient up by; hw-user-2 is left
        // unbound for the refusal case.
        patient.setOpenUserId("hw-user-1");
        patientMapper.insert(patient);
        return tenant;
    }

    /**
     * Start and end on the same day make a one-day range; the latest-value tests pass null for
     * both.
     */
    private static GetSampleDataLastDto sampleQuery(int tenant, String user, String type, String day) {
        GetSampleDataLastDto query = new GetSampleDataLastDto();
        query.setTenantId(tenant);
        query.setOpenUserId(user);
        query.setDataType(type);
        query.setStartDate(day);
        query.setEndDate(day);
        return query;
    }

    private static Map<String, HwSportInfoEntity> byField(List<HwSportInfoEntity> rows) {
        // toMap throws on a duplicate key, so each list must hold one row per field name.
        return rows.stream().collect(Collectors.toMap(HwSportInfoEntity::getFieldName, row -> row));
    }

    @Test
    void sampleDataDetailByDateFetchesLabelsAndStores() {
        int tenant = tenantWithBoundPatient();
        GetSampleDataLastDto query = sampleQuery(tenant, "hw-user-1", "com.huawei.instantaneous.blood_pressure", "2026-12-01");
        Map<String, HwSportInfoEntity> fetched = byField(hwSportInfoService.getSampleDataDetailByDate(query));
        assertEquals(5, fetched.size());
        // Every row has an id, so the fetched rows were stored before being returned.
        assertTrue(fetched.values().stream().allMatch(row -> row.getId() != null));
        // compareTo ignores scale, so 128 and 128.00 both pass where equals would not.
        assertEquals(0, fetched.get("systolic_pressure").getFloatValue().compareTo(new java.math.BigDecimal("128")));
        assertEquals("mmHg", fetched.get("systolic_pressure").getUnit());
        assertEquals("静息5分钟以上、30分钟内饮酒或咖啡", fetched.get("before_measure_activities").getExecStatusLabel());
        assertEquals("正常", fetched.get("measurement_anomaly_flag").getExecStatusLabel());
        // The name is taken from the patient bound to the open user id.
        assertEquals("王芳" + tenant, fetched.get("sphygmus").getPatientName());
        // The table holds exactly the five rows for this tenant.
        assertEquals(5, jdbc.queryForObject("SELECT COUNT(*) FROM hw_sport_info WHERE tenant_id = ?", Integer.class, tenant));
    }

    @Test
    void sampleDataDetailByDateRules() {
        int tenant = tenantWithBoundPatient();
        // one stored row overlapping the range is served instead of the platform's samples (72 bpm)
        jdbc.update("INSERT INTO hw_sport_info (tenant_id, open_user_id, data_type_name, start_time, end_time, field_name, "
                + "float_value, flag) VALUES (?, 'hw-user-1', 'com.huawei.instantaneous.heart_rate', '2026-11-30 22:00:00', "
                + "'2026-12-01 01:00:00', 'bpm', 99, '1')", tenant);
        List<HwSportInfoEntity> rows = hwSportInfoService.getSampleDataDetailByDate(
                sampleQuery(tenant, "hw-user-1", "com.huawei.instantaneous.heart_rate", "2026-12-01"));
        assertEquals(1, rows.size());
        // The stored 99 comes back rather than a freshly fetched value.
        assertEquals(99, rows.get(0).getFloatValue().intValue());
        // a user not bound to a patient of the tenant is refused
        BusinessException refused = assertThrows(BusinessException.class, () -> hwSportInfoService.getSampleDataDetailByDate(
                sampleQuery(tenant, "hw-user-2", "com.huawei.instantaneous.heart_rate", "2026-12-01")));
        assertEquals("该用户并未完成账号绑定！", refused.getMessage());
    }

    @Test
    void sampleDataLastGroupsLatestByType() {
        int tenant = tenantWithBoundPatient();
        GetSampleDataLastDto query = sampleQuery(tenant, "hw-user-1", null, null);
        query.setDataTypes(Arrays.asList("com.huawei.instantaneous.heart_rate", "com.huawei.instantaneous.blood_glucose"));
        Map<String, List<HwSportInfoEntity>> last = hwSportInfoService.getSampleDataLast(query);
        assertEquals(2, last.size());
        // Each requested type maps to its own list, and the heart-rate list starts with 80.
        assertEquals(80, last.get("com.huawei.instantaneous.heart_rate").get(0).getFloatValue().intValue());
        assertEquals("早餐后", byField(last.get("com.huawei.instantaneous.blood_glucose")).get("measure_time").getExecStatusLabel());
        // no types asked: the dictionary's types without the four excluded ones
        query.setDataTypes(null);
        Set<String> types = hwSportInfoService.getSampleDataLast(query).keySet();
        // spo2 is listed and the sleep-fragment type, one of the excluded four, is not.
        assertTrue(types.contains("com.huawei.instantaneous.spo2"));
        assertFalse(types.contains("com.huawei.continuous.sleep.fragment"));
        // no user: empty answer
        assertTrue(hwSportInfoService.getSampleDataLast(sampleQuery(tenant, "", null, null)).isEmpty());
    }

    /**
     * The phone is derived from the tenant; the image URL may be null.
     */
    private static OutCommissionRecordEntity record(int tenant, Integer patientId, String name, String img) {
        OutCommissionRecordEntity record = new OutCommissionRecordEntity();
        record.setTenantId(tenant);
        record.setPatientId(patientId);
        record.setPatientName(name);
        record.setPatientPhone("138" + tenant);
        record.setCommissionImg(img);
        return record;
    }

    @Test
    @SuppressWarnings("unchecked")
    void commissionRecordsSaveQueryDelete() {
        int tenant = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
        assertEquals("保存成功", commissionService.saveRecord(record(tenant, 1, "甲", null)).getMsg());
        commissionService.saveRecord(record(tenant, 2, "乙", null));
        OutCommissionRecordEntity query = record(tenant, null, null, null);
        // record() always sets a phone; clearing it leaves the tenant as the only filter value
        // set.
        query.setPatientPhone(null);
        PageInfo<OutCommissionRecordEntity> all = commissionService.queryRecord(query).getData();
        assertEquals(2, all.getTotal());
        query.setPatientName("乙");
        List<OutCommissionRecordEntity> found = commissionService.queryRecord(query).getData().getList();
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).getPatientId());
        query.setEndTime("2000-01-01 00:00:00");
        // Both records were created now, so an end time in the distant past excludes them.
        assertEquals(0, commissionService.queryRecord(query).getData().getTotal());
        query.setEndTime(null);

        OutCommissionRecordEntity deletion = record(tenant, null, null, null);
        deletion.setId(found.get(0).getId());
        assertEquals("删除成功", commissionService.delRecord(deletion).getMsg());
        query.setPatientName(null);
        // With the name filter cleared, only the first record is left.
        assertEquals(1, commissionService.queryRecord(query).getData().getTotal());
    }

    @Test
    void commissionRecordRules() {
        int tenant = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
        // A missing patient id comes back as a message, not an exception.
        ResponseData noPatient = commissionService.saveRecord(record(tenant, null, "丙", null));
        assertEquals("患者id不能为空！", noPatient.getMsg());
        OutCommissionRecordEntity deletion = record(tenant, null, null, null);
        // An id this tenant has no record for, so nothing is deleted and the failure message
        // returns.
        deletion.setId(Integer.MAX_VALUE);
        assertEquals("删除失败！", commissionService.delRecord(deletion).getMsg());
        // export of more than 100 rows is refused
        for (int i = 0; i <= 100; i++) {
            // i runs from 0 to 100 inclusive, giving 101 rows, one over the limit.
            jdbc.update("INSERT INTO out_commission_record (tenant_id, patient_id, create_time) VALUES (?, ?, NOW())", tenant, i);
        }
        OutCommissionRecordEntity param = record(tenant, null, null, null);
        // A size of 500, larger than the 101 rows.
        param.setSize(500);
        BusinessException refused = assertThrows(BusinessException.class,
                () -> commissionService.exportRecord(new MockHttpServletResponse(), param));
        // The message reports the actual count, 101.
        assertTrue(refused.getMessage().contains("当前条数 101"));
    }

    @Test
    void commissionRecordsExportXlsxWithImage() throws Exception {
        int tenant = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG is the only body the file server sends.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // the file server of the images: it serves /img.png and records every path asked for
        Set<String> asked = Collections.synchronizedSet(new HashSet<>());
        // Port 0 lets the system choose a free port, read back two lines below.
        HttpServer fileServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        fileServer.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            boolean found = exchange.getRequestURI().getPath().equals("/img.png");
            // A length of -1 tells HttpServer there is no body, so a 404 carries nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        fileServer.start();
        int port = fileServer.getAddress().getPort();
        Object imgBaseUrl = ReflectionTestUtils.getField(commissionService, "imgBaseUrl");
        // The service now treats the local server as its file host.
        ReflectionTestUtils.setField(commissionService, "imgBaseUrl", "http://localhost:" + port + "/");
        try {
            commissionService.saveRecord(record(tenant, 1, "丁", "http://localhost:" + port + "/img.png"));
            // an image that cannot be opened is left out, and the record is still exported
            commissionService.saveRecord(record(tenant, 2, "戊", "http://localhost:" + port + "/missing.png"));
            // an address outside the file server is not opened
            commissionService.saveRecord(record(tenant, 3, "己", "http://127.0.0.1:" + port + "/elsewhere.png"));
            MockHttpServletResponse response = new MockHttpServletResponse();
            commissionService.exportRecord(response, record(tenant, null, null, null));
            byte[] xlsx = response.getContentAsByteArray();
            List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
            // All three records are exported, including those whose image did not load.
            assertEquals(Set.of("丁", "戊", "己"), rows.stream().map(row -> row.get(0)).collect(Collectors.toSet()));
            // Column 1 holds the phone; all three records share the tenant's phone, so row order
            // does not matter.
            assertEquals("138" + tenant, rows.get(0).get(1));
            // Only the one image that loaded is embedded.
            assertEquals(1, new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getAllPictures().size());
            assertEquals(Set.of("/img.png", "/missing.png"), asked);
        } finally {
            // Runs even when an assertion fails, restoring the base URL for other tests and
            // stopping the server at once.
            ReflectionTestUtils.setField(commissionService, "imgBaseUrl", imgBaseUrl);
            fileServer.stop(0);
        }
    }
}
