/*
 * The two thread choices a Subscribe annotation can name; Main is the default.
 */
package com.fenvolia.taskerm.rx;

public enum ThreadMode {
    Main,Background
}
