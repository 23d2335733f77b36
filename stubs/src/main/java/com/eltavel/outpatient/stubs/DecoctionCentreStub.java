/*
 * Logs each pushed prescription and replies with a receipt number made of local time plus a
 * counter, the echoed prescription number and the drug count.
 */
package com.eltavel.outpatient.stubs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the decoction centre that decocts and delivers herbal prescriptions pushed by the prescription service.
 */
@RestController
public class DecoctionCentreStub {

    private static final Logger log = LoggerFactory.getLogger(DecoctionCentreStub.class);
    private static final DateTimeFormatter RECEIPT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final AtomicInteger sequence = new AtomicInteger();

    @PostMapping("/decoction/prescription/push")
    public Map<String, Object> push(@RequestBody Map<String, Object> prescription) {
        log.info("decoction prescription received {}", prescription);
        Object drugs = prescription.get("drugs");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("receiptNo", "DC" + LocalDateTime.now().format(RECEIPT_TIME) + String.format("%04d", sequence.incrementAndGet()));
        reply.put("prescriptionNo", prescription.get("prescriptionNo"));
        reply.put("drugCount", drugs instanceof List ? ((List<?>) drugs).size() : 0);
        return StubResponses.success(reply);
    }
}
