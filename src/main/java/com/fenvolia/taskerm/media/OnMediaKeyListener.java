/*
 * Callback handed a media KeyEvent; @Keep keeps it through code shrinking.
 */
package com.fenvolia.taskerm.media;

import android.support.annotation.Keep;
import android.view.KeyEvent;

@Keep
public interface OnMediaKeyListener {
    boolean onMediaKey(KeyEvent event);
}
