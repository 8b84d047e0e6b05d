/*
 * Retained at run time and allowed only on fields, so the auto-fill parsers can read it by
 * reflection from each field they fill.
 */
package com.garlavo.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells the auto-fill parsers where a field's value is: under another key, below a path of
 * elements, or nowhere (ignore).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {

    String key() default "";

    String[] path() default {};

    boolean ignore() default false;
}
