// Stand-in for Google Play services' KeepName annotation (com.google.android.gms.common.annotation):
// marks a class whose name a shrinker must keep. Nothing shrinks this build; the mark stays.
package com.google.android.gms.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepName {
}
