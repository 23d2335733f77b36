/*
 * Turns a condition into a logged BusinessException carrying a code and a message.
 */
package com.eltavel.outpatient.api.util;

import com.eltavel.outpatient.api.exception.BusinessException;
import org.slf4j.Logger;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Logs and throws a BusinessException when the condition holds.
     */
    public static void createException(Logger log, boolean condition, String code, String msg) {
        // A false condition does nothing; the message is logged before the throw, so it is
        // recorded even if a caller catches the exception.
        if (condition) {
            log.error(msg);
            throw new BusinessException(code, msg);
        }
    }
}
