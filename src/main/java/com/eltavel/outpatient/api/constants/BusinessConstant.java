package com.eltavel.outpatient.api.constants;

/**
 * Constants of the business rules.
 */
public final class BusinessConstant {

    /**
     * Boxed Integer; compare it with equals rather than ==.
     */
    public static final Integer ONE = 1;

    private BusinessConstant() {
    }
}
