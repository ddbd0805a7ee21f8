/*
 * Lists the preferred network type choices with the number the phone service takes for each. For
 * example, _4G sends 11.
 */
package com.fenvolia.taskerm.net;

/**
 * Each code is sent as the last i32 argument of the phone service call, so the values matter and
 * the order does not.
 */
public enum MobileNetworkType {
   Auto(9),
   _2G(1),
   _3G(2),
   _4G(11),
   _2G3G(3),
   _3G4G(12),
   _5G(23),
   _3G4G5G(28),
   _4G5G(24);

   private final int code;

   private MobileNetworkType(int code) {
      this.code = code;
   }

   public final int getCode() {
      return this.code;
   }
}
