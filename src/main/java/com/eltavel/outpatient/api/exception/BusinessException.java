package com.eltavel.outpatient.api.exception;

import lombok.Getter;

/**
 * A refused request; its message is shown to the caller.
 */
@Getter
public class BusinessException extends RuntimeException {

    private final String code;

    /**
     * Defaults the code to "500" when only a message is given.
     */
    public BusinessException(String msg) {
        this("500", msg);
    }

    public BusinessException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
