/*
 * Two network kinds, Mobile and Wifi, each holding a fixed integer code.
 */
package com.fenvolia.taskerm.net;

public enum NetworkType {
   Mobile(0),
   Wifi(1);

   private final int code;

   private NetworkType(int code) {
      this.code = code;
   }
}
