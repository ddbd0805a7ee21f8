package com.fenvolia.taskerm.function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An empty target list means the annotation can only be used as a value inside other annotations.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface FunctionInput {
    int explanationResId();
    int index();
}
