/*
 * Thin wrappers over the null-safe Commons Lang StringUtils checks.
 */
package com.eltavel.outpatient.api.util;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Blank means null, empty or whitespace only: " " is blank.
     */
    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /**
     * Only null or "" count as empty, so " " is not empty although it is blank.
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
