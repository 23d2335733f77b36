/*
 * Reads coupons.json once into memory; listing matches hisPatientId as text, and a write-off edits
 * that coupon's destroyStatus and destroyTime in memory only, until restart.
 */
package com.eltavel.outpatient.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the coupon centre (center.baseUrl): the coupons that patients bought, from
 * coupons.json; a written-off coupon is marked used and is not offered again.
 */
@RestController
public class CouponCentreStub {

    private final List<Map<String, Object>> coupons;

    public CouponCentreStub(ObjectMapper objectMapper) throws IOException {
        try (InputStream in = new ClassPathResource("coupons.json").getInputStream()) {
            coupons = objectMapper.readValue(in, new TypeReference<List<Map<String, Object>>>() {
            });
        }
    }

    @PostMapping("/coupon/mallConponsPay")
    public synchronized Map<String, Object> mallConponsPay(@RequestBody Map<String, Object> request) {
        Object patientId = request.get("hisPatientId");
        List<Map<String, Object>> bought = coupons.stream()
                .filter(coupon -> Objects.equals(String.valueOf(coupon.get("hisPatientId")), String.valueOf(patientId)))
                .collect(Collectors.toList());
        return StubResponses.success(bought);
    }

    @PostMapping("/coupon/mallConponsPayWriteOff")
    public synchronized Map<String, Object> writeOff(@RequestBody Map<String, Object> request) {
        Map<String, Object> coupon = coupons.stream()
                .filter(item -> Objects.equals(String.valueOf(item.get("id")), String.valueOf(request.get("id"))))
                .findFirst().orElse(null);
        if (coupon == null) {
            return Map.of("code", 500, "msg", "优惠券不存在：" + request.get("id"));
        }
        coupon.put("destroyStatus", String.valueOf(request.get("destroyStatus")));
        coupon.put("destroyTime", request.get("destroyTime"));
        return StubResponses.success(coupon);
    }
}
