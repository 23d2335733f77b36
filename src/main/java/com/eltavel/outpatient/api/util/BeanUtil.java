/*
 * Copies bean properties with Spring's BeanUtils, either one object into an existing target or a
 * list into fresh instances of a class.
 */
package com.eltavel.outpatient.api.util;

import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * Copies the properties of source that target also has.
     */
    public static void copy(Object source, Object target) {
        // Matches properties by name and assignable type, and copies references only, so lists and
        // nested objects end up shared between source and target.
        BeanUtils.copyProperties(source, target);
    }

    /**
     * Builds each target with the class's no-argument constructor; null sources throws, an empty
     * list gives an empty result, and a null element makes copyProperties throw.
     */
    public static <T> List<T> copyList(List<?> sources, Class<T> targetClass) {
        List<T> targets = new ArrayList<>();
        for (Object source : sources) {
            T target = BeanUtils.instantiateClass(targetClass);
            BeanUtils.copyProperties(source, target);
            targets.add(target);
        }
        return targets;
    }
}
