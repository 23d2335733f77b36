/*
 * Reads health-samples.json once. Range queries keep the user's samples of the asked type whose
 * start-to-end span overlaps the range, which is converted from JVM-zone text to epoch
 * nanoseconds. The latest query keeps the sample with the greatest startTime per type. Both reply
 * with code 0.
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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the health-data platform (zhongyou.baseUrl): the samples of each user, from
 * health-samples.json; start and end times are nanosecond timestamps as text.
 */
@RestController
public class HealthDataPlatformStub {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final List<Map<String, Object>> samples;

    public HealthDataPlatformStub(ObjectMapper objectMapper) throws IOException {
        try (InputStream in = new ClassPathResource("health-samples.json").getInputStream()) {
            samples = objectMapper.readValue(in, new TypeReference<List<Map<String, Object>>>() {
            });
        }
    }

    /**
     * The user's samples of one type that overlap the time range.
     */
    @PostMapping("/zyyky/getSampleDataDetailByDate")
    public Map<String, Object> getSampleDataDetailByDate(@RequestBody Map<String, Object> request) {
        long start = toNanos((String) request.get("startDay"));
        long end = toNanos((String) request.get("endDay"));
        List<Map<String, Object>> found = samples.stream()
                .filter(sample -> Objects.equals(sample.get("openUserId"), request.get("openUserId")))
                .filter(sample -> Objects.equals(sample.get("dataTypeName"), request.get("dataType")))
                .filter(sample -> nanos(sample, "startTime") <= end && nanos(sample, "endTime") >= start)
                .collect(Collectors.toList());
        return platformResponse(found);
    }

    /**
     * The latest sample of each asked type.
     */
    @PostMapping("/zyyky/getSampleDataLast")
    public Map<String, Object> getSampleDataLast(@RequestBody Map<String, Object> request) {
        List<?> dataTypes = (List<?>) request.get("dataTypes");
        List<Map<String, Object>> latest = samples.stream()
                .filter(sample -> Objects.equals(sample.get("openUserId"), request.get("openUserId")))
                .filter(sample -> dataTypes.contains(sample.get("dataTypeName")))
                .collect(Collectors.groupingBy(sample -> sample.get("dataTypeName"), LinkedHashMap::new,
                        Collectors.maxBy(Comparator.comparingLong(sample -> nanos(sample, "startTime")))))
                .values().stream().map(sample -> sample.orElseThrow()).collect(Collectors.toList());
        return platformResponse(latest);
    }

    private static Map<String, Object> platformResponse(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("msg", "success");
        body.put("data", data);
        return body;
    }

    private static long nanos(Map<String, Object> sample, String field) {
        return Long.parseLong(String.valueOf(sample.get(field)));
    }

    private static long toNanos(String time) {
        return LocalDateTime.parse(time, FORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() * 1_000_000L;
    }
}
