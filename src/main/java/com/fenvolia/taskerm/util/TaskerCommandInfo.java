/*
 * Base for values that produce a string for a given Context. Subclasses reach the private
 * constructor through the marker constructor, passing null.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public abstract class TaskerCommandInfo {

  private TaskerCommandInfo() {
  }

  public TaskerCommandInfo(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this();
  }

  public abstract String resolve(Context context);

}
