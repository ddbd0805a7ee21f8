/*
 * Annotation retained at runtime so reflection can read it; threadMode defaults to Main.
 */
package com.fenvolia.taskerm.rx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.Main;
}
