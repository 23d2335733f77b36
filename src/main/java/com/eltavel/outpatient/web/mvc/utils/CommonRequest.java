/*
 * Reads the tenant id, user id and user name headers of the HTTP request bound to the current
 * thread. Ids are converted to Integer and the name is URL-decoded as UTF-8.
 */
package com.eltavel.outpatient.web.mvc.utils;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Tenant, user id and user name of the current request, from the headers that the gateway sets
 * after sign-in.
 */
@Component
public class CommonRequest {

    public Integer getTenant() {
        return toInteger(header("tenant-id"));
    }

    public Integer getUserId() {
        return toInteger(header("user-id"));
    }

    public String getUserName() {
        String userName = header("user-name");
        // URLDecoder also turns '+' into a space while it restores percent-encoded characters.
        return userName == null ? null : URLDecoder.decode(userName, StandardCharsets.UTF_8);
    }

    private static Integer toInteger(String value) {
        // A missing or empty header gives null; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    private static String header(String name) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // No request is bound outside a web request thread, such as in a scheduled job, so every
        // getter then returns null.
        if (attributes == null) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        return request.getHeader(name);
    }
}
