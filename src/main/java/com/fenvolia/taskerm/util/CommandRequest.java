package com.fenvolia.taskerm.util;

/**
 * Stores command, root flag and timeout exactly as given; no value is checked.
 */
public final class CommandRequest {

  private final String command;
  private final boolean root;
  private final long timeout;


  public final String getCommand() {
    return this.command;
  }


  public final boolean isRoot() {
    return this.root;
  }


  public final long getTimeout() {
    return this.timeout;
  }


  public CommandRequest(String command, boolean root, long timeout) {
    super();
    this.command = command;
    this.root = root;
    this.timeout = timeout;
  }
}
