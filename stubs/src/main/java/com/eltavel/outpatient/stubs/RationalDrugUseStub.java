package com.eltavel.outpatient.stubs;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the rational-drug-use engine (prescription.rationalDrugUseUrl), which cannot be had here: every
 * prescription it is sent passes with no warnings, and a deletion answers the prescription number it was sent.
 */
@RestController
public class RationalDrugUseStub {

    @PostMapping("/rationalDrugUse/check")
    public Map<String, Object> check(@RequestBody Map<String, Object> request) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mainId", request.get("mainId"));
        result.put("passed", true);
        result.put("warnings", new ArrayList<>());
        return StubResponses.success(result);
    }

    @PostMapping("/rationalDrugUse/delete")
    public Map<String, Object> delete(@RequestBody Map<String, Object> request) {
        return StubResponses.success(request.get("prescriptionNo"));
    }
}
