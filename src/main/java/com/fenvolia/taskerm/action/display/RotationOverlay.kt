/*
 * Forces screen orientation by adding a zero-size, fully transparent window that takes no focus or
 * touches and whose screenOrientation is the mode's sensorValue. applyMode maps Off to removing
 * that window and every other mode to adding or updating it. The window work is wrapped by
 * rxAction into the returned Completable.
 */
package com.fenvolia.taskerm.action.display

import io.reactivex.Completable
import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import com.fenvolia.taskerm.action.display.OrientationMode.Off
import com.fenvolia.taskerm.rx.rxAction
import com.fenvolia.taskerm.util.SdkLevel

// An invisible overlay whose screenOrientation forces the screen rotation
internal class RotationOverlay(context: Context) {
    /**
     * A single lazily built view is reused, which lets showOverlay use isAttachedToWindow to
     * decide whether to add the view or update it.
     */
    private val view: View by lazy {
        View(context)
    }
    private val windows: WindowManager by lazy {
        context.getSystemService("window") as WindowManager
    }

    fun applyMode(mode: OrientationMode): Completable {
        return when (mode) {
            Off -> {
                hideOverlay()
            }
            else -> {
                showOverlay(mode)
            }
        }
    }

    private fun showOverlay(mode: OrientationMode): Completable {
        return rxAction {
            // Updating the attached view changes its orientation without adding it a second time.
            if (view.isAttachedToWindow) {
                windows.updateViewLayout(view, createLayoutParams(mode))
            } else {
                windows.addView(view, createLayoutParams(mode))
                view.visibility = View.VISIBLE
            }
        }
    }

    private fun hideOverlay(): Completable {
        return rxAction {
            windows.removeView(view)
        }
    }

    /**
     * Off has no layout; applyMode sends Off to hideOverlay, so this throw is not reached through
     * applyMode.
     */
    private fun createLayoutParams(mode: OrientationMode) =
        if (mode == Off) throw RuntimeException("Can't get layout for mode off")
        else WindowManager.LayoutParams().apply {
            // TYPE_APPLICATION_OVERLAY exists only from Android O (API 26), so older versions use
            // TYPE_SYSTEM_ALERT.
            type = if (SdkLevel.isBelowOreo())
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            else
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            width = 0
            height = 0
            format = PixelFormat.TRANSPARENT
            alpha = 0.0f
            screenOrientation = mode.sensorValue
        }
}
