/*
 * Runtime-visible method annotation naming an output variable with its label resources; the API
 * bounds default to -1 and Integer.MAX_VALUE, the same defaults the OutputItem mask constructor
 * applies.
 */
package com.fenvolia.taskerm.inputoutput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerOutputVariable {
    String name();
    int labelResId();
    int htmlLabelResId() default 2131168485;
    int minApi() default -1;
    int maxApi() default Integer.MAX_VALUE;
}
