package com.fenvolia.taskerm.net;

/**
 * Each constant's code is fixed in its constructor, so reordering the constants does not change
 * the codes.
 */
public enum ConnectionType {
   Mobile(0),
   Wifi(1);

   private final int code;

   private ConnectionType(int code) {
      this.code = code;
   }
}
