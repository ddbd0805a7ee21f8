package com.fenvolia.taskerm.util;

import android.content.Context;

/**
 * Immutable settings for an AuthDialog; its context is also used to set and clear the flag around
 * the dialog.
 */
public final class AuthArgs {

  private final Context context;

  private final String title;

  private final String message;

  private final String positiveButtonText;

  private final String negativeButtonText;
  /**
   * iconRes is a resource id; none of these values are checked here.
   */
  private final int iconRes;
  private final boolean cancelable;
  private final boolean dismissable;


  public final Context getContext() {
    return this.context;
  }


  public final String getTitle() {
    return this.title;
  }


  public final String getMessage() {
    return this.message;
  }


  public final String getPositiveButtonText() {
    return this.positiveButtonText;
  }


  public final String getNegativeButtonText() {
    return this.negativeButtonText;
  }


  public final int getIconRes() {
    return this.iconRes;
  }


  public final boolean isCancelable() {
    return this.cancelable;
  }


  public final boolean isDismissable() {
    return this.dismissable;
  }


  public AuthArgs(Context context, String title, String message,
      String positiveButtonText, String negativeButtonText, int iconRes,
      boolean cancelable, boolean dismissable) {
    super();
    this.context = context;
    this.title = title;
    this.message = message;
    this.positiveButtonText = positiveButtonText;
    this.negativeButtonText = negativeButtonText;
    this.iconRes = iconRes;
    this.cancelable = cancelable;
    this.dismissable = dismissable;
  }
}
