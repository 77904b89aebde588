/*
 * Class-level annotation, kept at run time and inherited by subclasses, listing permission strings
 * that PermissionUtils reads by reflection.
 */
package com.quaneto.tools.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permissions declared on an activity class.
 */
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Permissions {
    String[] permissions();
}
