package com.eltavel.outpatient.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * An order number: the time to the millisecond and six random digits.
     */
    public static String getOrderNo() {
        // Always 23 digits: 17 for the time and 6 zero-padded random ones. Two numbers from the
        // same millisecond match one time in a million.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }
}
