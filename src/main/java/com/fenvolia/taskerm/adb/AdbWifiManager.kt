/*
 * Runs shell commands on an ADB daemon over TCP (localhost by default, port taken from settings)
 * and returns the output as RxJava Singles. executeCommand packs its arguments into CommandArgs
 * for executeShell. executeShell can first switch on the global adb_enabled setting, then connects
 * with a cached RSA key pair, writes the command to a "shell:" stream and lets StreamReader
 * collect output until the shell prompt comes back. ResponseFormatter cleans the collected text,
 * and actionCloseStreams restores the setting and closes the stream and connection.
 * runBooleanCommand turns any outcome into true or false, and testConnection and isAvailable use
 * it as a reachability probe.
 */
package com.fenvolia.taskerm.adb

import android.content.Context
import com.fenvolia.taskerm.rx.getInBackground
import com.fenvolia.taskerm.rx.getValueInBackground
import com.fenvolia.taskerm.rx.retryWithDelay
import com.fenvolia.taskerm.securesettings.SecureSetting
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.securesettings.SettingValue
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.settings.SettingsUtils
import com.fenvolia.taskerm.util.getCacheFile
import com.fenvolia.taskerm.util.remove
import com.fenvolia.taskerm.util.sleep
import com.fenvolia.taskerm.util.toBase64
import com.tananaev.adblib.AdbBase64
import com.tananaev.adblib.AdbConnection
import com.tananaev.adblib.AdbCrypto
import com.tananaev.adblib.AdbStream
import io.reactivex.Single
import io.reactivex.functions.Function
import net.ixletro.android.taskerm.Logger
import java.io.File
import java.net.ConnectException
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class AdbWifiManager(val context: Context) {
    companion object{
        /**
         * Builds a fresh manager for the check, so no key pair or settings state is kept between
         * calls.
         */
        fun isAvailable(context: Context) = AdbWifiManager(context).testConnection()
    }
    private val publicKey: File by lazy {  context.getCacheFile("pub.key")}
    private val privateKey: File by lazy {  context.getCacheFile("priv.key")}

    private val base64: AdbBase64 by lazy { Base64EncoderFactory.getBase64Encoder() }
    /**
     * Reuses the key pair from the cache files when both exist and load without error. Otherwise
     * it generates a new pair and saves it over those files, so a corrupt file is replaced.
     */
    private val crypto: AdbCrypto by lazy {
        val existingCrypto = if (publicKey.exists() && privateKey.exists())
            try {
                AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey)
            } catch (e: Throwable) {
                logError("Couldn't read adb crypto from file", e)
                null
            } else null
        existingCrypto
                ?.also { logError("Loaded existing adb crypto key pair") }
                ?: AdbCrypto.generateAdbKeyPair(base64).also {
                    it.saveAdbKeyPair(privateKey, publicKey)
                    logError("Generated new adb crypto key pair")
                }
    }

    /**
     * Emits true once the connection and shell open. A read timeout still gives partial output and
     * not an error, so slow output is not a failure here.
     */
    fun testConnection() = runBooleanCommand("test")

    fun logError(message: String, e: Throwable? = null) = Logger.log("ADB", message, e)

    @JvmOverloads
    fun runBooleanCommand(command: String, timeout: Int = 1000) =
        try {
            // The try/catch covers exceptions thrown while building the Single. Errors raised
            // while it runs are turned into false by onErrorResumeNext.
            executeCommand(command, timeout)
                .map { true }
                .onErrorResumeNext(Function<Throwable, Single<Boolean>> { Single.just(false) })
        } catch (e: Throwable) {
            Single.just(false)
        }

    fun executeCommandLines(
        command: String,
        timeout: Int = 1000,
        trimOutput: Boolean = false,
        port: Int = SettingsUtils.getAdbWirelessPort(context),
        host: String = "localhost",
        enableDebugging: Boolean = false
    ) = executeCommand(command, timeout, trimOutput, port, host, enableDebugging).map {
        // ResponseFormatter has already removed carriage returns, so the pieces never end with
        // '\r'.
        it.split("\n")
    }

    @JvmOverloads
    fun executeCommand(
        command: String,
        timeout: Int = 1000,
        trimOutput: Boolean = false,
        port: Int = SettingsUtils.getAdbWirelessPort(context),
        host: String = "localhost",
        enableDebugging: Boolean = false
    ) = executeShell(CommandArgs(host, port, command, timeout, trimOutput, enableDebugging))

    fun executeShell(args: CommandArgs): Single<String> {
        var connection: AdbConnection? = null
        var stream: AdbStream? = null

        val adbEnabledSetting =
            SecureSetting(SettingsTable.Global, "adb_enabled", false)

        // True only when the caller asks for it and the setting is not already "1". This way the
        // setting is only written, and later set back to "0", when this call turned debugging on.
        val adbEnable = args.enableDebugging &&
                SecureSettings.readSetting(context, adbEnabledSetting).blockingGet() != "1"

        val settingWriter = AdbSettingWriter(adbEnable, adbEnabledSetting)

        // Restores the debugging setting and closes the shell stream and the connection
        val actionCloseStreams: () -> Unit = {
            try {
                // This lambda can run up to three times for one command: from StreamReader's
                // finally and from both doFinally hooks. Each run writes "0" again when enabled,
                // and every exception is swallowed.
                settingWriter.onSettingChanged("0")
                stream?.close()
                connection?.close()
            } catch (e: Throwable) {
            }
        }

        return getInBackground {
            // Debugging must be enabled before the socket opens. When enabling, this call blocks
            // until a probe connection succeeds.
            settingWriter.onSettingChanged("1")
            try {
                connection = AdbConnection.create(Socket(args.ip, args.port), crypto)
                connection!!.connect()
            } catch (e: ConnectException) {
                // Only ConnectException is mapped here; other failures while connecting or
                // authenticating pass through unchanged.
                throw AdbWifiConnectException()
            }
            stream =
                try {
                    connection!!.open("shell:")
                } catch (e: Throwable) {
                    throw AdbWifiConnectException()
                }
            // The trailing newline submits the command to the interactive shell.
            stream!!.write(args.command + "\n")
            val result = StringBuilder()
            val responseFormatter = ResponseFormatter(
                args,
                result
            )
            // Reading runs in its own Single so the timeout can bound it. On a timeout or read
            // error, the text collected so far is returned after formatting.
            getValueInBackground {
                StreamReader(
                    stream!!,
                    result,
                    responseFormatter,
                    actionCloseStreams
                ).readUntilPrompt()
            }
                .timeout(args.timeout.toLong(), TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Function<Throwable, Single<String>> { Single.just(responseFormatter.formatOutput()) })
                .doFinally { actionCloseStreams() }
        }
            .doFinally { actionCloseStreams() }
    }

    class CommandArgs(
        val ip: String,
        val port: Int,
        val command: String,
        val timeout: Int,
        val trimOutput: Boolean,
        val enableDebugging: Boolean
    )

    private class ResponseFormatter(private val args: CommandArgs, private val builder: StringBuilder){
        fun formatOutput(): String {
            val stdout = builder.toString()
            // Example with trimOutput on: "a\nb\nc\nd" loses its first two lines and its last
            // line, leaving "c".
            val cleanOutput = stdout.remove("\r").remove("^@")
            return if (args.trimOutput)
                cleanOutput.split("\n").drop(2).dropLast(1).joinToString("\n")
            else
                cleanOutput
        }
    }

    /**
     * Appends every chunk to the shared builder, so ResponseFormatter in executeShell sees the
     * partial output even after a timeout.
     */
    private class StreamReader(private val stream: AdbStream, private val builder: StringBuilder, private val formatter: ResponseFormatter, private val closeStreams: () -> Unit) {
        fun readUntilPrompt(): String {
            var prompt: String? = null
            try {
                while (!stream.isClosed()) {
                    val newContent = String(stream.read(), Charset.forName("US-ASCII"))
                    builder.append(newContent)
                    // After the prompt is known, any chunk that contains it ends the read.
                    // Otherwise the loop runs until the stream closes.
                    if (prompt?.let { newContent.contains(it) } == true) {
                        break
                    }
                    // Example: a second line "mydevice:/ $ test" gives "mydevice" before ":/", so
                    // the prompt becomes "mydevice:/ $".
                    if (prompt == null && ((builder.toString().count { it == '\n' }) >= 2)) {
                        //This is the second new line. Store the prompt, for example "mydevice:/"
                        prompt =
                            builder.toString().split("\n")[1].remove("^@").substringBefore(":/") + ":/ $"
                        //Also check in the current newContent if our prompt is there
                        if(newContent.contains("|$prompt")) break
                    }
                }
            } finally {
                // The streams close even when read throws, which also ends the outer wait.
                closeStreams()
            }
            return formatter.formatOutput()
        }
    }

    private inner class AdbSettingWriter(
        private val enableDebugging: Boolean,
        private val setting: SecureSetting
    ) {
        /**
         * Does nothing unless enableDebugging is set. Otherwise it writes the value and waits 250
         * ms, and after writing "1" it also checks with testConnection. Because it blocks, it is
         * only called from background work or cleanup.
         */
        fun onSettingChanged(value: String) {
            if (!enableDebugging) return
            SecureSettings.writeSetting(context, SettingValue(setting, value)).blockingGet()
            sleep(250)
            if (value == "1") {
                getInBackground {
                    testConnection().timeout(2, TimeUnit.SECONDS)
                        .map {
                            // A false result becomes an error, so the probe is retried through
                            // retryWithDelay with arguments 3 and 1 second, as is a probe that
                            // passes its 2-second timeout.
                            if (!it) throw RuntimeException("Can't enable debugging")
                            it
                        }
                }.retryWithDelay(
                    3,
                    1,
                    TimeUnit.SECONDS
                ).blockingGet()
            }
        }

    }

    /**
     * Adapts the project's toBase64 extension to the encoder interface adblib needs to load and
     * generate keys.
     */
    private object Base64EncoderFactory {
        fun getBase64Encoder(): AdbBase64 = Base64Encoder

        private object Base64Encoder : AdbBase64 {
            override fun encodeToString(data: ByteArray) = data.toBase64()
        }
    }

    /**
     * Thrown when the socket connection is refused or the "shell:" stream cannot be opened.
     */
    class AdbWifiConnectException : RuntimeException("Can't connect to ADB Wifi. Check here: https://docs.example/userguide/en/help/ah_adb_wifi.html")
}
