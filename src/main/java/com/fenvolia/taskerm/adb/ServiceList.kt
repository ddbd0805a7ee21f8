/*
 * Lists the services reported by the "service list" shell command and lets the user build a call
 * on one of them. parse turns each output line into an AidlInterface and sorts the results by
 * component name. run fetches that list on the device or over adb, then walks the user through
 * choosing a service, a method and each parameter before returning the command text. processOutput
 * and extractId go the other way: they turn the hex dump printed by a "service call" back into
 * text or a number, using AllowedCharFilter, PartFormatter and PartAppender, which all write into
 * one StringBuilder.
 */
package com.fenvolia.taskerm.adb

import android.app.Activity
import android.content.Context
import com.fenvolia.taskerm.dialog.DialogItem
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.promptForParameter
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.rx.callSingleInBackground
import com.fenvolia.taskerm.util.TaskerCommandInfo
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl
import com.fenvolia.taskerm.util.camelCaseToWords
import com.fenvolia.taskerm.util.hexToChar
import com.fenvolia.taskerm.util.isNotNullOrEmpty
import com.fenvolia.taskerm.util.splitAt
import io.reactivex.Single
import net.ixletro.android.taskerm.R
import java.util.Locale

/**
 * Holds the parsed services in the order that parse sorts them.
 */
class ServiceList : ArrayList<AidlInterface>() {

    companion object AdbServiceSource : ShellListSource<ServiceList>() {
        private var ready = true

        override fun getCommand(): String = "service list"

        override fun getDescriptor(): TaskerCommandInfo = TaskerCommandInfoImpl("Services")

        /**
         * Caching follows ready, which nothing shown here changes from true.
         */
        override fun isCacheEnabled(): Boolean = ready

        override fun parse(raw: String): ServiceList {
            // Each match needs a numeric id, a name that ends before the first colon, and a
            // bracketed interface, as in "12 activity: [android.app.IActivityManager]"; lines
            // without the bracketed part produce no match.
            val SERVICE_REGEX = Regex("(\\d+)\\s+([^:]+): \\[([^\\]]+)\\]")
            val services = SERVICE_REGEX.findAll(raw)
                .mapNotNull(ServiceLineParser::parseLine)
                .sortedWith(ServiceNameComparator())
            return ServiceList().apply { addAll(services) }
        }

        /**
         * Runs in the background because every dialog result is awaited with blockingGet; any
         * missing choice throws and fails the returned Single.
         */
        override fun run(activity: Activity, port: Int, host: String, onDevice: Boolean, deviceOption: Boolean): Single<String> {
            return callSingleInBackground<String> {
                val dialog = ProgressDialogController.create(
                    activity, R.string.getting_services
                )
                try {
                    val adbServiceList: ServiceList =
                        (if (onDevice) fromShell(activity, deviceOption) else fromAdb(activity, port, host, 5000)).blockingGet()
                    // Hides the progress dialog before the choice dialogs appear; the finally
                    // block dismisses it again so that a failed fetch does not leave it showing.
                    dialog.dismissWith(null)
                    val service: AidlInterface = showSingleChoiceDialog(
                        ItemListDialog<AidlInterface>(
                            activity,
                            R.string.bl_services, adbServiceList, true, { ServiceItemMapper.toDialogItem(it) }
                        )
                    ).blockingGet()
                        .value ?: throw RuntimeException("No service selected")
                    // A null method list aborts here rather than showing an empty choice.
                    val methods = service.methods
                        ?: throw RuntimeException("Selected service doesn't have any methods")
                    val action: AidlMethod = showSingleChoiceDialog(
                        ItemListDialog<AidlMethod>(
                            activity, R.string.pl_action, methods, true, { MethodItemMapper.toDialogItem(it) }
                        )
                    ).blockingGet()
                        .value ?: throw RuntimeException("No method selected")
                    // Asks for one value per parameter type, in declaration order, passing each
                    // index along with the method name.
                    val values: Array<Any?> = action.types.mapIndexed { index, it ->
                        promptForParameter(
                            it,
                            activity,
                            action.name,
                            index
                        )
                    }.toTypedArray()
                    // The elvis binds only to the else branch. On the device the plain method
                    // command is used. Over adb the function string from AdbCommand is preferred,
                    // and the plain command is used when that string is null.
                    if (onDevice) action.getCommand(*values) else AdbCommand(activity, service, action)
                        .toFunctionString(*values) ?: action.getCommand(*values)
                } finally {
                    dialog.dismissWith(null)
                }
            }
        }

        @JvmStatic
        fun processOutput(command: String, rawOutput: String): String {
            // Only the output of commands beginning with "service call" is decoded; everything
            // else passes through unchanged.
            return if (isServiceCall(command)) extractId(rawOutput) else rawOutput
        }

        fun isServiceCall(command: String): Boolean {
            return command.startsWith("service call")
        }

        /**
         * Fetches a fresh list over adb and yields the bracketed interface name of the service
         * whose component equals the given name exactly; if nothing matches, the Single fails.
         */
        fun findServiceId(context: Context, component: String, port: Int, host: String): Single<String> {
            return fromAdb(context, port, host, 5000)
                .map { it -> ServiceValueFinder(component).findServiceValue(it) }
        }

        object MethodItemMapper {
            fun toDialogItem(service: AidlMethod): DialogItem {
                return DialogItem(service.name.camelCaseToWords())
            }
        }

        object ServiceItemMapper {
            fun toDialogItem(service: AidlInterface): DialogItem {
                return DialogItem(service.component)
            }
        }


        object ServiceLineParser {
            fun parseLine(it: MatchResult): AidlInterface? {
                val id = it.groups[1]?.value?.toIntOrNull() ?: return null
                val component = it.groups[2]?.value ?: return null
                val interfaceName = it.groups[3]?.value ?: return null
                return AidlInterface(id, component, interfaceName)
            }
        }

        /**
         * Orders by lowercasing component names with the default locale, so "Audio" sorts next to
         * "audio"; both items must be AidlInterface, or the cast throws.
         */
        class ServiceNameComparator<T> : Comparator<T> {
            override fun compare(o1: T, o2: T): Int {
                val square = o1
                val circle = o2
                val triangle = (square as AidlInterface).component
                val quadrilateral = (circle as AidlInterface).component
                val one: String = triangle.lowercase(Locale.getDefault())
                val three: String = quadrilateral.lowercase(Locale.getDefault())
                return compareValues<String>(one, three)
            }
        }

        class ServiceValueFinder(private val requiredServiceName: String) {
            fun findServiceValue(serviceList: ServiceList): String {
                // When names repeat, the first exact, case-sensitive match wins.
                return serviceList.firstOrNull { it.component ==requiredServiceName }?.interfaceName
                    ?: throw RuntimeException("Service $requiredServiceName not found")
            }
        }

        // Turns the hex dump printed by a "service call" into its text, or into a number if it is one.
        fun extractId(raw: String): String {
            // A line may start with an address such as "0x00000000: " and carries up to four hex
            // words of at least four digits, each followed by whitespace; the address group marks
            // the line as character data.
            val HEX_REGEX = Regex("(0x.+?:\\s+)?([\\da-f]{4,}\\s+)([\\da-f]{4,}\\s+)?([\\da-f]{4,}\\s+)?([\\da-f]{4,}\\s+)?")
            val matches = HEX_REGEX.findAll(raw)

            val hexString = StringBuilder()
            // Each decoded piece is kept only if it matches this single-character class.
            val ALLOWED_CHARS = Regex("[A-Za-z\\s\\d\\n:;\\.-_]")
            val charFilter = AllowedCharFilter(ALLOWED_CHARS)
            val partFormatter = PartFormatter(charFilter)
            val partAppender = PartAppender(hexString, partFormatter)

            matches.forEach { matchResult ->
                if (matchResult.groups.size < 6) return@forEach

                // Lines with an address prefix are decoded as characters; the others are joined as
                // raw hex digits.
                val isChar = matchResult.groups[1]?.value.isNotNullOrEmpty()
                partAppender.appendGroup(matchResult.groups[2], isChar)
                partAppender.appendGroup(matchResult.groups[3], isChar)
                partAppender.appendGroup(matchResult.groups[4], isChar)
                partAppender.appendGroup(matchResult.groups[5], isChar)
            }

            // If the collected text parses as an Int, it is normalised through it, so "00000001"
            // becomes "1"; otherwise, including hex with letters, the text is returned as it is.
            return hexString.toString().toIntOrNull()?.toString() ?: hexString.toString()
        }

        class AllowedCharFilter(private val regex: Regex) {
            fun keepAllowedChars(text: String): String {
                // The whole string must match, so a decoded value longer than one character, or
                // outside the class, becomes empty.
                return if (text.matches(regex)) text else ""
            }
        }

        class PartFormatter(private val filter: AllowedCharFilter) {
            fun formatPart(part: String, isChar: Boolean): String {
                // For character data the back half is decoded before the front, which swaps the
                // order of the two characters. For other data, trimming drops the whitespace that
                // the regex left on the part.
                val (front, back) = part.splitAt(4)
                return if (isChar) {
                    val char1 = back.hexToChar()
                    val char2 = front.hexToChar()
                    filter.keepAllowedChars(char1) + filter.keepAllowedChars(char2)
                } else {
                    (front.trim() + back.trim())
                }
            }
        }

        class PartAppender(private val builder: StringBuilder, private val formatter: PartFormatter) {
            fun appendGroup(group: MatchGroup?, isChar: Boolean) {
                val value = group?.value ?: return
                // Optional groups that did not match are null and are skipped, as are empty
                // values, so only real hex words reach the formatter.
                if (value.isEmpty()) return

                val formatted = formatter.formatPart(value, isChar)
                builder.append(formatted)
            }
        }
    }
}
