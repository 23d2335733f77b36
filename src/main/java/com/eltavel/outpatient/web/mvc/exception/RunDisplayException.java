package com.eltavel.outpatient.web.mvc.exception;

/**
 * A failure whose message is shown to the caller.
 */
public class RunDisplayException extends RuntimeException {

    public RunDisplayException(String msg) {
        super(msg);
    }
}
