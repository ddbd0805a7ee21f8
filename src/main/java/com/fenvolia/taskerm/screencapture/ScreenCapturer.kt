/*
 * Records the screen to an MP4 file through a MediaProjection feeding a MediaRecorder, and reports
 * the file through Rx Singles. startRecording2 creates a new result subject and runs
 * startRecording in the background, which gets permission, configures and starts the recorder.
 * stopRecording tears everything down on a background thread, completes or fails that subject and
 * clears all state. Recorder errors go through failWithMessage and notifyError, which fail the
 * subject and then stop recording.
 */
package com.fenvolia.taskerm.screencapture

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.util.Log
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestScreenCapture
import com.fenvolia.taskerm.rx.getInBackground
import com.fenvolia.taskerm.rx.runInBackground
import com.fenvolia.taskerm.util.StringErrorInfo
import com.fenvolia.taskerm.util.GenericResult
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.AppUtil
import java.io.File

class ScreenCapturer(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var projection: MediaProjection? = null
    private var resultSubject: SingleSubject<File>? = null
    private var outputFile: File? = null
    /**
     * savedFile is set when startRecording2 succeeds and short-circuits later calls until
     * stopRecording clears it.
     */
    private var savedFile: File? = null

    private fun failWithMessage(message: String) {
        notifyError(StorageException(message))
    }
    /**
     * The error reaches the subject only if something subscribes to it. Because resultSubject is
     * cleared before stopRecording runs, the teardown skips its own success and failure signals.
     */
    private fun notifyError(throwable: Throwable) {
        val subject = resultSubject
        if (subject != null && subject.hasObservers()) {
            subject.onError(throwable)
        }
        resultSubject = null
        stopRecording()
    }

    private fun errorSingleFromMessage(error: String): Single<File> =
        Single.error(StorageException(error))

    private fun errorSingle(error: Throwable): Single<File> = Single.error(error)

    private fun finishWithFile(output: File) =
        resultSubject?.onSuccess(output)

    fun startRecording2(args: FileSaveSettings): Single<File> {
        val alreadySaved = savedFile
        if (alreadySaved != null) {
            return Single.just(alreadySaved)
        }
        // stopRecording returns this subject, so callers can observe the final file after the
        // recording ends.
        resultSubject = SingleSubject.create()
        return startRecording(args).doOnSuccess {
            savedFile = it
        }
    }


    /**
     * The body blocks a background thread while it waits for the permission result. cache() lets
     * every subscriber of the returned Single share one run instead of prompting again.
     */
    private fun startRecording(args: FileSaveSettings): Single<File> = getInBackground {

        val result = GenericActionActivityRequestScreenCapture().run(context).blockingGet()
        if (!result.isSuccess) {
            return@getInBackground errorSingleFromMessage(context.getString(R.string.dc_screen_capture_no_permissions))
        }
        // A null payload falls through to the no-permissions error at the end.
        projection = (result as GenericResult<MediaProjection, StringErrorInfo>).payload
        val mediaProjection = projection
        if (mediaProjection != null) {
            // Short pause after obtaining the projection before setting up the recorder
            Thread.sleep(1000)

            val realDisplaySize = AppUtil.getRealScreenSize(context)
            val width = realDisplaySize.x
            val height = realDisplaySize.y
            val fileName = "${args.fileName}.mp4"
            val path = "${args.folder}/$fileName"
            val rec = MediaRecorder()
            rec.setOnErrorListener { mr, what, extra ->
                failWithMessage("Error: $what:$extra")
            }
            rec.setOnInfoListener(RecorderInfoLogger)
            rec.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            // The microphone is recorded only when isOverwrite is true, and the audio encoding
            // settings below use the same condition.
            if(args.isOverwrite) {
                rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            }
            // MediaRecorder needs its sources set before the output format and its encoders and
            // sizes after it, so these calls cannot be reordered.
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            if(args.isOverwrite) {
                rec.setAudioEncodingBitRate(96000)
                rec.setAudioChannels(1)
                rec.setAudioSamplingRate(48000)
                rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            rec.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            rec.setVideoFrameRate(30)
            rec.setVideoSize(width, height)
            rec.setVideoEncodingBitRate(5000000)
            // A max duration of 0 disables the limit, so the recording runs until stopRecording.
            rec.setMaxDuration(0)
            val fileToSave = File(path).also { outputFile = it }
            fileToSave.parentFile?.mkdirs()
            rec.setOutputFile(path)

            try {
                rec.prepare()

                val dpi = context.resources.displayMetrics.densityDpi
                // The recorder's input surface exists only after prepare. The virtual display
                // mirrors the screen onto it at the real size and density.
                mediaProjection.createVirtualDisplay(
                    "ScreenSharingDemo",
                    width,
                    height,
                    dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    rec.surface,
                    null,
                    null
                )

                rec.start()
            } catch (e: Exception) {
                notifyError(e)
                return@getInBackground errorSingle(e)
            }

            // A recorder that fails to start is never stored, so stopRecording does not see it.
            recorder = rec
            outputFile?.let {
                return@getInBackground Single.just(it)
            }
            return@getInBackground errorSingleFromMessage( "No output file")
        }
        errorSingleFromMessage( context.getString(R.string.dc_screen_capture_no_permissions))
    }.cache()


    object RecorderInfoLogger: MediaRecorder.OnInfoListener {
        override fun onInfo(recorder: MediaRecorder?, what: Int, extra: Int) {
            Log.v(
                "ScreenCapturer",
                "Info: $what:$extra"
            )
        }

    }

    fun stopRecording(): Single<File>? {
        val subject = resultSubject
        // Errors from stop() are ignored and the recorder is still released. A failure stopping
        // the projection fails the subject instead of delivering the file.
        runInBackground {
            try {
                var stopFailed = false

                try {
                    recorder?.stop()
                } catch (e: Exception) {
                    // ignored, the recorder is released below
                } finally {
                    recorder?.release()
                }
                try {
                    projection?.stop()
                } catch (e: Exception) {
                    if (resultSubject != null) notifyError(e)
                    stopFailed = true
                }
                if (!stopFailed) {
                    val file = outputFile
                    if (file == null) {
                        if (resultSubject != null) failWithMessage("No File To Save")
                    } else {
                        if (resultSubject != null) finishWithFile(file)
                    }
                }
            } finally {
                // State is cleared whatever happened above, so the next startRecording2 call
                // begins a new recording.
                resultSubject = null
                recorder = null
                projection = null
                outputFile = null
                savedFile = null
            }
        }
        // The teardown runs in the background, so the subject is read before that work starts and
        // clears resultSubject.
        return subject
    }

}
