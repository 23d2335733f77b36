/*
 * Declarative Feign client that posts a SysEasyEntity as the JSON body to the two receipt printing
 * endpoints of the sdk-service, whose base URL comes from the feign.sdk-service.url property, and
 * returns that service's ResponseData.
 */
package com.eltavel.outpatient.web.feign;

import com.eltavel.outpatient.api.sysModel.request.SysEasyEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The receipt printer service.
 */
@FeignClient(name = "sdk-service", url = "${feign.sdk-service.url}")
public interface SdkServiceFeign {

    @PostMapping("/sdk/printer/receiptByHy")
    ResponseData printerReceiptByHy(@RequestBody SysEasyEntity sysEasyEntity);

    @PostMapping("/sdk/printer/receiptDelivery")
    ResponseData printerReceiptDelivery(@RequestBody SysEasyEntity sysEasyEntity);
}
