/*
 * Answers each parameter from this app's property sys.params.<name>, echoing the tenant without
 * using it.
 */
package com.eltavel.outpatient.stubs;

import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the system service (SysServiceFeign): system parameters by name and tenant,
 * taken from this app's settings under sys.params.
 */
@RestController
public class SysServiceStub {

    private final Environment environment;

    public SysServiceStub(Environment environment) {
        this.environment = environment;
    }

    @GetMapping({"/sys/param/selectByName", "/sys/param/selectByName2"})
    public Map<String, Object> selectByName(@RequestParam("name") String name, @RequestParam("tenantId") Integer tenantId) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("name", name);
        param.put("value", environment.getProperty("sys.params." + name));
        param.put("tenantId", tenantId);
        return StubResponses.success(param);
    }
}
