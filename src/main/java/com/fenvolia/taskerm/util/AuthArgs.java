/*
 * Immutable bundle of everything an AuthDialog needs for one authentication prompt; the whole
 * object is handed to authenticate. Of the shown code, only AuthDialog.show and HideProgressAction
 * read a field, the context, to switch a stored preference.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public final class AuthArgs {

  /**
   * Used to set and later clear the TaskerPrefsKt flag, so the same context serves both the start
   * and the end of the dialog.
   */
  private final Context context;

  private final String title;

  private final String subtitle;

  private final String description;

  private final String negativeButtonText;
  /**
   * None of these values are checked here.
   */
  private final int numberOfAttempts;
  private final boolean confirmationRequired;
  private final boolean deviceCredentialsAllowed;


  public final Context getContext() {
    return this.context;
  }


  public final String getTitle() {
    return this.title;
  }


  public final String getSubtitle() {
    return this.subtitle;
  }


  public final String getDescription() {
    return this.description;
  }


  public final String getNegativeButtonText() {
    return this.negativeButtonText;
  }


  public final int getNumberOfAttempts() {
    return this.numberOfAttempts;
  }


  public final boolean getConfirmationRequired() {
    return this.confirmationRequired;
  }


  public final boolean getDeviceCredentialsAllowed() {
    return this.deviceCredentialsAllowed;
  }


  /**
   * Assigns every argument as given, with no null or range checks.
   */
  public AuthArgs(Context context, String title, String subtitle,
      String description, String negativeButtonText, int numberOfAttempts,
      boolean confirmationRequired, boolean deviceCredentialsAllowed) {
    super();
    this.context = context;
    this.title = title;
    this.subtitle = subtitle;
    this.description = description;
    this.negativeButtonText = negativeButtonText;
    this.numberOfAttempts = numberOfAttempts;
    this.confirmationRequired = confirmationRequired;
    this.deviceCredentialsAllowed = deviceCredentialsAllowed;
  }
}
