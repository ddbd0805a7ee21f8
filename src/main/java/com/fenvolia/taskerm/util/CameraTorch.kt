/*
 * Switches the device torch on, off or to its opposite state through the camera2 CameraManager,
 * and reports each outcome as an RxJava Single. The manager and the list of camera ids that have a
 * flash are resolved lazily on first use, then kept for the object's lifetime. Every public path
 * runs through withTorchManager, which checks the SDK level, the id and flash support before it
 * hands the manager to the setter or to the status query. Toggling first queries the current mode,
 * then sets the opposite.
 */
package com.fenvolia.taskerm.util

import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.Mirror
import net.ixletro.android.taskerm.BooleanValue

@TargetApi(Build.VERSION_CODES.M)
class CameraTorch(context: Context) {
    private val cameraManagerLazy: Lazy<CameraManager?> =
        lazy { Mirror.CameraApi.getCameraService(context) as CameraManager }

    private fun getCameraManager() = cameraManagerLazy.value

    /**
     * Computed once; it stays null when no manager is available, and otherwise holds only the ids
     * whose characteristics report a flash.
     */
    private val cameraIdsLazy: Lazy<Array<String>?> =
        lazy {
            getCameraManager()?.let { cameraManager ->
                cameraManager
                    .let { Mirror.CameraApi.getCameraIdList(it) }
                    .filter { hasFlash(it) }
                    .toTypedArray()
            }
        }

    private fun getCameraIds() = cameraIdsLazy.value
    private fun getFirstCameraId() = firstCameraIdLazy.value

    /**
     * Null both when no manager exists and when no camera has a flash; applyTorchSetting uses it
     * as the default target.
     */
    private val firstCameraIdLazy: Lazy<String?> = lazy {
        getCameraIds()?.let {
            if (it.isNotEmpty()) {
                it.first()
            } else {
                null
            }
        }
    }

    private fun hasFlash(cameraId: String) =
        readFlagKey(cameraId, CameraCharacteristics.FLASH_INFO_AVAILABLE)

    /**
     * A missing manager or a missing characteristic value counts as false.
     */
    private fun readFlagKey(cameraId: String, key: CameraCharacteristics.Key<Boolean>): Boolean {
        return getCameraManager()
            ?.let { cameraManager ->
                cameraManager
                    .getCameraCharacteristics(cameraId)
                    ?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
            } ?: false
    }


    fun turnTorchOn(cameraId: String?) = setTorch(cameraId, true)

    fun turnTorchOff(cameraId: String?) = setTorch(cameraId, false)

    /**
     * Reads the current mode, then sets the opposite one; a failed or timed-out query fails the
     * whole Single without touching the torch.
     */
    fun toggleTorch(cameraId: String?): Single<Boolean> {
        return queryStatus(cameraId).flatMap { if (it) turnTorchOff(cameraId) else turnTorchOn(cameraId) }
    }

    private fun setTorch(cameraId: String?, enabled: Boolean): Single<Boolean> {
        return withTorchManager(cameraId) { cameraManager, validId ->
            try {
                // Exceptions from setTorchMode become an error Single instead of being thrown to
                // the caller.
                cameraManager.setTorchMode(validId, enabled)

                Logger.log("E", "set torch in cam $validId to $enabled")

                Single.just(true)
            } catch (e: Throwable) {
                Single.error<Boolean>(e)
            }
        }
    }

    private fun withTorchManager(
        cameraId: String?,
        c: (cameraManager: CameraManager, validCameraId: String) -> Single<Boolean>
    ): Single<Boolean> {
        // The checks run in this order and the first failing one decides the error: SDK level,
        // null id, flash support, then presence of the manager.
        return when {
            SdkLevel.isBelowMarshmallow() -> Single.error<Boolean>(TorchException("Can only be ran on Android 6 or above"))

            cameraId == null ->
                Single.error<Boolean>(TorchException("No camera id for status"))
            // The return inside the catch leaves withTorchManager at once, so an exception while
            // reading the characteristics becomes the error itself instead of a TorchException.
            !(try { hasFlash(cameraId) } catch (e: Exception) { return Single.error<Boolean>(e) }) ->
                Single.error<Boolean>(TorchException("Camera id $cameraId does not have torch"))
            else -> getCameraManager()?.let { cameraManager -> c(cameraManager, cameraId) }
                ?:
                Single.error<Boolean>(TorchException("Camera manager not available"))
        }
    }

    private fun queryStatus(cameraId: String?): Single<Boolean> {
        return withTorchManager(cameraId) { manager, id ->
            // Completes with the first torch mode reported for this camera id
            val publisher = SingleSubject.create<Boolean>()
            val callback = object : CameraManager.TorchCallback() {
                override fun onTorchModeChanged(torchCameraId: String, enabled: Boolean) {
                    if (torchCameraId == id) publisher.onSuccess(enabled)
                }
            }
            // Registering makes the system report the current torch state, which is what completes
            // the subject; the callbacks run on the main thread.
            manager.registerTorchCallback(callback, Handler(Looper.getMainLooper()))
            // The callback is unregistered on success, error or timeout. If no report for this id
            // arrives within 1000 ms, the timeout is turned into a TorchException that names the
            // id.
            publisher
                .doFinally { manager.unregisterTorchCallback(callback) }
                .timeout(1000, TimeUnit.MILLISECONDS)
                .onErrorResumeNext { e: Throwable ->
                    when (e) {
                        is TimeoutException -> Single.error<Boolean>(TorchException("Timeout getting camera status for camera id $id"))
                        else -> Single.error<Boolean>(e)
                    }
                }
        }
    }

    @JvmOverloads
    fun applyTorchSetting(enable: BooleanValue, cameraId: String? = getFirstCameraId()): Single<Boolean> {
        return when {
            enable.isToggle() -> toggleTorch(cameraId)
            enable.isOn() -> turnTorchOn(cameraId)
            else -> turnTorchOff(cameraId)
        }
    }
}

class TorchException(message: String) : Exception(message)
