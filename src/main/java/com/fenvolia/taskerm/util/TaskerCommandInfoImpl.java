/*
 * Text holding a literal string, which resolve returns unchanged.
 */
package com.fenvolia.taskerm.util;

public final class TaskerCommandInfoImpl extends Text {

  public TaskerCommandInfoImpl(String value) {
    super(value);
  }
}
