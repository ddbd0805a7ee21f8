package com.fenvolia.taskerm.util;

import android.content.Context;

/**
 * Resolves to the fixed string given at construction; the context is ignored.
 */
public abstract class Text extends TaskerCommandInfo {

  private final String value;


  public final String getValue() {
    return this.value;
  }

  /**
   * Identifies this text where a choice about it is stored, such as a tip already shown.
   */
  public String getKey() {
    return this.value;
  }

  @Override
  public String resolve(Context context) {
    return this.value;
  }


  public Text(String value) {
    super((kotlin.jvm.internal.DefaultConstructorMarker) null);
    this.value = value;
  }
}
