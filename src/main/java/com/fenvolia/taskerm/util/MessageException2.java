/*
 * Unchecked exception carrying only a message, so code that throws it need not declare it.
 */
package com.fenvolia.taskerm.util;

public final class MessageException2 extends RuntimeException {

  public MessageException2(String message) {
    super(message);
  }
}
