/*
 * Copies an IconRequest and resolves its label. A given label is kept, while a null one is
 * replaced by the launch activity class name that ContextUtils looks up for the package.
 */
package com.fenvolia.taskerm.util;

import android.content.pm.PackageManager;

final class ResolvedParams {

  private final PackageManager packageManager;
  private final IconRequest args;
  private final String tag;
  private final String packageName;
  private final String label;
  private final Integer iconResId;
  private final Integer titleResId;


  public final String getTag() {
    return this.tag;
  }


  public final String getPackageName() {
    return this.packageName;
  }


  public final String getLabel() {
    return this.label;
  }


  public final Integer getIconResId() {
    return this.iconResId;
  }


  public final Integer getTitleResId() {
    return this.titleResId;
  }


  public ResolvedParams(PackageManager packageManager, IconRequest args) {
    super();
    this.packageManager = packageManager;
    this.args = args;
    this.tag = this.args.getTag();
    this.packageName = this.args.getPackageName();
    String argLabel = this.args.getLabel();
    // The PackageManager is used only here, and only when the request has no label.
    this.label = argLabel != null ?
        argLabel : ContextUtils.getLaunchActivityClassName(this.packageManager, this.packageName);
    this.iconResId = this.args.getIconResId();
    this.titleResId = this.args.getTitleResId();
  }

}
