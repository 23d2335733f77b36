package com.eltavel.outpatient.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the rational-drug-use engine (prescription.rationalDrugUseUrl): checks the drugs of a
 * prescription against the daily-dose limits in rational-drug-use.json and against the drugs of the
 * visit's other saved prescriptions; saved prescriptions are kept until deleted.
 */
@RestController
public class RationalDrugUseStub {

    private final Map<String, Map<String, Object>> limits;
    private final Map<String, Map<String, List<String>>> savedByVisit = new HashMap<>();

    public RationalDrugUseStub(ObjectMapper objectMapper) throws IOException {
        try (InputStream in = new ClassPathResource("rational-drug-use.json").getInputStream()) {
            List<Map<String, Object>> list = objectMapper.readValue(in, new TypeReference<List<Map<String, Object>>>() {
            });
            limits = list.stream().collect(Collectors.toMap(d -> String.valueOf(d.get("drugCode")), Function.identity()));
        }
    }

    @SuppressWarnings("unchecked")
    @PostMapping("/rationalDrugUse/check")
    public synchronized Map<String, Object> check(@RequestBody Map<String, Object> request) {
        String outpatientNo = String.valueOf(request.get("outpatientNo"));
        List<Map<String, Object>> drugs = (List<Map<String, Object>>) request.getOrDefault("drugs", new ArrayList<>());
        Map<String, List<String>> saved = savedByVisit.computeIfAbsent(outpatientNo, k -> new LinkedHashMap<>());
        Set<String> ownNos = drugs.stream().map(d -> String.valueOf(d.get("prescriptionNo"))).collect(Collectors.toSet());
        List<Map<String, Object>> warnings = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> drug : drugs) {
            String code = String.valueOf(drug.get("drugCode"));
            Map<String, Object> limit = limits.get(code);
            if (limit != null && drug.get("singleDose") != null && drug.get("dailyTimes") != null) {
                BigDecimal daily = new BigDecimal(String.valueOf(drug.get("singleDose"))).multiply(new BigDecimal(String.valueOf(drug.get("dailyTimes"))));
                BigDecimal max = new BigDecimal(String.valueOf(limit.get("maxDailyDose")));
                if (daily.compareTo(max) > 0) {
                    warnings.add(warning(drug, "日剂量" + daily.stripTrailingZeros().toPlainString() + limit.get("doseUnit")
                            + "超过上限" + max.stripTrailingZeros().toPlainString() + limit.get("doseUnit")));
                }
            }
            if (!seen.add(code)) {
                warnings.add(warning(drug, "本次处方中重复开具"));
            }
            saved.forEach((prescriptionNo, codes) -> {
                if (!ownNos.contains(prescriptionNo) && codes.contains(code)) {
                    warnings.add(warning(drug, "与本次就诊处方" + prescriptionNo + "中的药品重复"));
                }
            });
        }
        if (Boolean.TRUE.equals(request.get("save"))) {
            for (String prescriptionNo : ownNos) {
                saved.put(prescriptionNo, drugs.stream().filter(d -> prescriptionNo.equals(String.valueOf(d.get("prescriptionNo"))))
                        .map(d -> String.valueOf(d.get("drugCode"))).collect(Collectors.toList()));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("passed", warnings.isEmpty());
        result.put("warnings", warnings);
        return StubResponses.success(result);
    }

    @PostMapping("/rationalDrugUse/delete")
    public synchronized Map<String, Object> delete(@RequestBody Map<String, Object> request) {
        Map<String, List<String>> saved = savedByVisit.getOrDefault(String.valueOf(request.get("outpatientNo")), new HashMap<>());
        List<String> removed = saved.remove(String.valueOf(request.get("prescriptionNo")));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("prescriptionNo", request.get("prescriptionNo"));
        result.put("removed", removed != null);
        return StubResponses.success(result);
    }

    private static Map<String, Object> warning(Map<String, Object> drug, String message) {
        Map<String, Object> warning = new LinkedHashMap<>();
        warning.put("drugCode", drug.get("drugCode"));
        warning.put("drugName", drug.get("drugName"));
        warning.put("message", message);
        return warning;
    }
}
