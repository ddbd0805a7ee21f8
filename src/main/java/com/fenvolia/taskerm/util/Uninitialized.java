/*
 * Stateless marker whose private constructor leaves INSTANCE as its only instance, distinguishable
 * from null by identity.
 */
package com.fenvolia.taskerm.util;

final class Uninitialized {

  public static final Uninitialized INSTANCE = new Uninitialized();


  private Uninitialized() {
  }
}
