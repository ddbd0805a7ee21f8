/*
 * Success handler that discards the ComponentName from an activity-based service start. accept
 * casts first, so only ComponentName or null values pass.
 */
package com.fenvolia.taskerm.util;

import android.content.ComponentName;

final class NoOpComponentConsumer<T> implements io.reactivex.functions.Consumer {

  public static final NoOpComponentConsumer INSTANCE = new NoOpComponentConsumer<>();

  public final void consumeComponent(ComponentName it) {
  }

  @Override
  public void accept(Object component) {
    consumeComponent((ComponentName) component);
  }

}
