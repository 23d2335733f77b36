package com.eltavel.outpatient.web.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the user operation that an endpoint performs.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserOptLogger {

    /**
     * Runtime retention lets aspects read this value by reflection; an empty value means no
     * operation is named.
     */
    String operation() default "";
}
