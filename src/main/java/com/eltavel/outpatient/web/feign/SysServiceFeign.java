package com.eltavel.outpatient.web.feign;

import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.api.vo.SysParamVo;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The system service: system parameters by name and tenant.
 */
@FeignClient(name = "sys-service", url = "${feign.sys-service.url}")
public interface SysServiceFeign {

    /**
     * Exact-name look-up within one tenant, with both values sent as query parameters. Callers
     * treat a reply with no data as the parameter being unset.
     */
    @GetMapping("/sys/param/selectByName")
    ResponseData<SysParamVo> sysParamSelectByName(@RequestParam("name") String name, @RequestParam("tenantId") Integer tenantId);

    /**
     * The same look-up for callers outside a request, such as scheduled jobs.
     */
    @GetMapping("/sys/param/selectByName2")
    ResponseData<SysParamVo> sysParamSelectByName2(@RequestParam("name") String name, @RequestParam("tenantId") Integer tenantId);
}
