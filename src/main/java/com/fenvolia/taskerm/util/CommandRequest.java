package com.fenvolia.taskerm.util;

/**
 * Stores command, wait flag and timeout exactly as given; no value is checked.
 */
public final class CommandRequest {

  private final String command;
  private final boolean wait;
  private final long timeout;


  public final String getCommand() {
    return this.command;
  }


  public final boolean isWait() {
    return this.wait;
  }


  public final long getTimeout() {
    return this.timeout;
  }


  public CommandRequest(String command, boolean wait, long timeout) {
    super();
    this.command = command;
    this.wait = wait;
    this.timeout = timeout;
  }
}
