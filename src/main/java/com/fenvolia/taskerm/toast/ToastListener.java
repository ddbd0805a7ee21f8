/*
 * A callback interface that receives a Toast through onToast.
 */
package com.fenvolia.taskerm.toast;

import android.widget.Toast;

public interface ToastListener {
    void onToast(Toast toast);
}
