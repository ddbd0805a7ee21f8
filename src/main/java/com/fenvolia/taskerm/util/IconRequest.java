/*
 * Immutable request naming a tag, a package, an optional label and optional icon and title
 * resource ids. ResolvedParams reads it and fills in a missing label.
 */
package com.fenvolia.taskerm.util;

public final class IconRequest {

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


  public IconRequest(String tag, String packageName, String label,
      Integer iconResId, Integer titleResId) {
    super();
    this.tag = tag;
    this.packageName = packageName;
    this.label = label;
    this.iconResId = iconResId;
    this.titleResId = titleResId;
  }

  // Default-arguments variant: each set bit in defaultsMask replaces that argument with null
  public IconRequest(String tag, String packageName, String label, Integer iconResId,
      Integer titleResId, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // Only bits 4, 8 and 0x10 are checked, so tag and packageName are always taken as given. For
    // example, mask 0x14 keeps iconResId but sets label and titleResId to null.
    this(tag, packageName, (defaultsMask & 4) != 0 ? (String) null : label,
        (defaultsMask & 8) != 0 ? (Integer) null : iconResId,
        (defaultsMask & 0x10) != 0 ? (Integer) null : titleResId);
  }

}
