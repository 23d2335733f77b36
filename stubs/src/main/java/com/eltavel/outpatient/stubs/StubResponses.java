package com.eltavel.outpatient.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response body shape shared by the stand-ins: code, msg, data.
 */
final class StubResponses {

    private StubResponses() {
    }

    static Map<String, Object> success(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 200);
        body.put("msg", "操作成功");
        body.put("data", data);
        return body;
    }
}
