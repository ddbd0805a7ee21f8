/*
 * Streams Android logcat output as an RxJava observable, running logcat inside a shell so an
 * optional tag filter and grep pattern apply before lines reach the app. observeLines clears the
 * log buffer, starts a sh process and feeds it a script that backgrounds logcat. A background
 * reader pushes each line into a PublishSubject. When the stream ends or closes, the process is
 * killed and restarted while the subject still has observers and has neither errored nor
 * completed. observeEntries maps each line to a LogLine, which parses epoch-format fields lazily.
 */
package com.fenvolia.taskerm.logcatmonitor

import android.annotation.TargetApi
import android.os.Build
import com.fenvolia.taskerm.rx.emitError
import com.fenvolia.taskerm.rx.runAsync
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.isTrue
import com.fenvolia.taskerm.util.sleep
import com.fenvolia.taskerm.util.splitWith
import com.fenvolia.taskerm.util.substringBeforeOrNull
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.Date

object LogcatMonitor {

    /**
     * Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's
     * becomes 'it'\''s' and the shell sees one literal word.
     */
    private fun shellQuote(value: String) = "'" + value.replace("'", "'\\''") + "'"

    @TargetApi(Build.VERSION_CODES.O)
    fun observeLines(listener: LogcatFilter): Observable<String> {
        var process: Process? = null
        val subject = PublishSubject.create<String>()

        // Only diagnostic messages go to the listener's callback, prefixed with the subject's
        // toString; log lines travel through the subject.
        val emit: (String) -> Unit = { str: String ->
            listener.callback?.let {
                it("$subject: $str")
            }
        }

        // Reads the captured process variable when run, so it stops whichever process is current,
        // including one started by a restart.
        val killProcess: () -> Unit = {
            if (AndroidVersions.helper.isOreoOrLater())
                process?.destroyForcibly()
            else
                process?.destroy()
        }

        fun startProcess(): Process? {
            // Restarts only while someone is subscribed and the subject is still live; otherwise
            // the killed process stays stopped.
            val reobserveCheck = { fromWhere: String ->
                val shouldReobserve =
                    subject.hasObservers() && !subject.hasThrowable() && !subject.hasComplete()
                emit("$fromWhere Should re-observe: $shouldReobserve: ${subject.hasObservers()}-${subject.hasThrowable()}-${subject.hasComplete()}")
                killProcess()
                if (shouldReobserve) {
                    process = startProcess()
                }
            }
            try {
                val clearLogcat = Runtime.getRuntime()
                    .exec(arrayOf("logcat", "-c"))

                val reader = clearLogcat.inputStream.bufferedReader()
                // Reading to the end waits for the clear command to finish, so the new logcat does
                // not replay older entries.
                reader.readText()

                emit("Monitoring logcat with component ${listener.component} and filter ${listener.filter}")

                var command = "logcat -v epoch"
                listener.component?.let {
                    // The *:S spec silences every other tag, leaving only lines from the given
                    // component.
                    command = "$command ${shellQuote(it)} *:S"
                }

                listener.effectiveFilter?.let {
                    // --line-buffered makes grep pass on each match at once rather than holding
                    // output in a block buffer.
                    command = "$command | grep --line-buffered -e ${shellQuote(it)}"
                }

                val runtimeProcess = Runtime.getRuntime().exec("sh")
                if (runtimeProcess == null) {
                    emitError(subject, "Couldn't start logcat process")
                    return null
                }
                val inputReader = runtimeProcess.inputStream.bufferedReader()
                runAsync {
                    try {
                        // Without grep, a line must contain the component, when one is set, and
                        // satisfy matches.
                        inputReader.lineSequence().forEach { line ->
                            // Lines are only filtered here when grep isn't doing it in the shell
                            if (listener.effectiveFilter == null && (listener.component?.let { !line.contains(it) } == true || !listener.matches(line))
                            ) return@forEach
                            subject.onNext(line)
                        }
                        // Waits five seconds before deciding whether to restart.
                        sleep(5000)
                        reobserveCheck("Stream ended")
                    } catch (e: Exception) {
                        // An IOException, such as the one raised when killProcess closes the
                        // stream, leads to the restart check; any other error terminates the
                        // subject, which also blocks later restarts.
                        if (e is IOException) {
                            reobserveCheck("Stream Closed")
                        } else {
                            emit("Error monitoring: ${e.message}")
                            emitError(subject, e)
                        }
                    }
                }

                val outputWriter = runtimeProcess.outputStream.bufferedWriter()
                outputWriter.flush()
                // Runs logcat in the background and kills it when the shell is terminated
                val stop_shell =
                    "stop_shell() { if [ ! -z \$logcat_pid ]; then kill \$logcat_pid 2>/dev/null ; fi ; exit 0 ; } ; trap 'stop_shell' SIGTERM ; trap 'stop_shell' SIGINT ; { $command & } ; logcat_pid=\$! ; wait \$logcat_pid ;"
                // The trailing newline makes sh run the script; the traps kill the backgrounded
                // logcat when the shell gets SIGTERM or SIGINT.
                outputWriter.write("$stop_shell\n")
                outputWriter.flush()
                outputWriter.close()

                return runtimeProcess
            } catch (e: Throwable) {
                emitError(subject, e)
                return null
            }
        }

        // The 15-second reopen happens once per call; killing the process ends the reader loop,
        // which then decides whether to start a new one.
        runAsync {
            process = startProcess()
            sleep(15000)
            emit("Reopening stream after 15 seconds")
            // Closing the stream makes the reader start a new process
            killProcess()
        }
        return subject
            .doOnDispose {
                // Once no observers remain, the reader's restart check declines to start another
                // process.
                killProcess()
            }
    }

    fun observeEntries(listener: LogcatFilter) =
        observeLines(listener)
            .map { LogLine(it) }

    open class LogcatFilter @JvmOverloads constructor(var component: String? = null, var filter: String? = null, var grepForFilter: Boolean? = null, val callback: ((String) -> Unit)? = null) {
        open fun matches(log: String) =
            effectiveFilter?.let { true } ?: filter?.let {
                log.contains(it)
            } ?: true

        val effectiveFilter get() = if (grepForFilter.isTrue()) filter else null
    }

    class LogLine(private val raw: String) {
        private val split by lazy {
            raw.trim().splitWith(" ")
        }

        val date by lazy {
            // The epoch field is seconds with a fraction, so 12.5 becomes 12500 milliseconds.
            split.getOrNull(0)?.toDoubleOrNull()?.let { n -> (n * 1000).toLong() }?.let { Date(it) }
        }

        val pid by lazy {
            split.getOrNull(1)?.toIntOrNull()
        }

        val tid by lazy {
            split.getOrNull(2)?.toIntOrNull()
        }

        val level by lazy {
            split.getOrNull(3)?.let { s ->
                LogcatLevel
                    .values()
                    .firstOrNull { it.code == s }
            }
        }

        val component by lazy {
            // The fifth field holds the tag followed by a colon; with no colon the component is
            // null.
            split.getOrNull(4)?.substringBeforeOrNull(":")?.trim()
        }

        val log by lazy {
            // Takes the text after the first colon in the whole line, normally the one ending the
            // tag.
            raw.substringAfter(":").trim()
        }

        /**
         * Only component and message count, so lines with equal text but different time, pid, tid
         * or level are equal; hashCode xors the same two fields, using 0 for a null component.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as LogLine

            if (component != other.component) return false
            if (log != other.log) return false

            return true
        }

        override fun hashCode(): Int {
            var result = component?.hashCode() ?: 0
            result = result xor log.hashCode()
            return result
        }
    }
}
