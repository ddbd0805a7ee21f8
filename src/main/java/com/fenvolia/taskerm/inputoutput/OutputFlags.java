/*
 * Runtime-retained per-output settings; the empty @Target means it cannot mark declarations
 * directly, only serve as a value inside other annotations.
 */
package com.fenvolia.taskerm.inputoutput;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface OutputFlags {
    int index();
    boolean optional() default false;
    ValueMode mode() default ValueMode.Default;
    boolean hidden() default false;
    int priority() default 0;
}
