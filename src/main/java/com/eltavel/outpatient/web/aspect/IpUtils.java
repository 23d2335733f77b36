package com.eltavel.outpatient.web.aspect;

import javax.servlet.http.HttpServletRequest;

public final class IpUtils {

    private IpUtils() {
    }

    /**
     * The caller's address: the first entry of X-Forwarded-For when a proxy set it, else the
     * remote address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        // The value unknown, in any letter case, counts as absent.
        if (forwarded != null && !forwarded.isBlank() && !"unknown".equalsIgnoreCase(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
