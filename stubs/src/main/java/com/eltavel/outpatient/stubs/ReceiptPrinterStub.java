package com.eltavel.outpatient.stubs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.util.Map;

/**
 * Stand-in for the receipt printer (SdkServiceFeign), a device: it logs what it is asked to print.
 */
@RestController
public class ReceiptPrinterStub {

    private static final Logger log = LoggerFactory.getLogger(ReceiptPrinterStub.class);

    @PostMapping({"/sdk/printer/receiptByHy", "/sdk/printer/receiptDelivery"})
    public Map<String, Object> print(@RequestBody Map<String, Object> receipt) {
        log.info("print receipt {}", receipt);
        return StubResponses.success(null);
    }
}
