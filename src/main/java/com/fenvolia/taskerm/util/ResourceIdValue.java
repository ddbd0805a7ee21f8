/*
 * Text source backed by a string resource id. The string is read again from the given context on
 * every resolve, so it follows that context's resources.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public final class ResourceIdValue extends TaskerCommandInfo {

  private final int resId;


  @Override
  public String resolve(Context context) {
    return TaskerExtensions.getFormattedString(resId, context, new Object[0]);
  }


  public ResourceIdValue(int resId) {
    super((kotlin.jvm.internal.DefaultConstructorMarker) null);
    this.resId = resId;
  }
}
