/*
 * Class-level annotation, kept at run time and inherited by subclasses, holding an integer width
 * and height that SizeReader returns as a pair.
 */
package com.quaneto.tools.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Screen size declared on an activity class.
 */
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScreenSize {
    int width();

    int height();
}
