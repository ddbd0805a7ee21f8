/*
 * Text whose value is the resource string read once at construction, with no format arguments.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public final class StringResource extends Text {

  public StringResource(Context context, int id) {
    super(
        TaskerExtensions.getFormattedString(id, context, new Object[0]));
  }
}
