/*
 * Runtime retention lets reflection read these values while inputs are filled, and the annotation
 * may sit on a field or a method. Only getIndex has no default, so every use must give it.
 */
package com.fenvolia.taskerm.inputoutput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property of a definition's input as filled from the argument at getIndex; getHelpResId
 * is the argument's help text (0 for none) and getType tells that the argument is read directly,
 * without variable replacement.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface InputOutputArg {
    int getIndex();

    int getHelpResId() default 0;

    boolean getType() default false;

    /** The argument is taken as its text, with variables replaced (ActionRunner). */
    boolean isDefault() default false;
}
