/*
 * Converts density-independent pixels to pixels using the context's display metrics.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class DimensionUtils {

  public static final float dpToPixels(Context receiver$0, float dp) {
    Resources resources = receiver$0.getResources();
    // 1 is TypedValue.COMPLEX_UNIT_DIP
    return TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
  }


  public static final int dpToPixelsInt(Context receiver$0, int dp) {
    // The cast truncates: 3 dp at density 1.5 is 4.5 px and becomes 4.
    return (int) dpToPixels(receiver$0, (float) dp);
  }
}
