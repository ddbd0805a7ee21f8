/*
 * Extension helpers for strings and char sequences. They cover reshaping text (capitalising,
 * camel-case splitting, padding, variable-name cleanup), URL and Base64 coding, null and empty
 * checks, file-URI and locale parsing, enum lookup by string, and logging. The helpers keep no
 * shared state. showToast and showTitledMessage wrap their MessageHelper call in runOnMain, and
 * several functions carry JVM names that differ from their Kotlin names.
 */
@file:JvmName("TextUtils2")

package com.fenvolia.taskerm.util

import android.content.Context
import android.net.Uri
import com.fenvolia.taskerm.rx.currentThreadName
import com.fenvolia.taskerm.rx.runOnMain
import net.ixletro.android.taskerm.MessageHelper
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Logger
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import kotlin.text.removePrefix as stripPrefix

// Upper-cases only the first character and leaves the rest as it is
fun String.capitalize(): String {
    if (isEmpty()) return this
    return substring(0, 1).uppercase() + substring(1)
}

// Turns underscores into spaces and splits wherever a lower case letter is followed by an upper case one
fun String.splitCamelCase() = replace("_"," ").capitalize().split("(?<=[a-z])(?=[A-Z])".toRegex()).toTypedArray()
fun String.wrapString() = TaskerCommandInfoImpl(this)
/**
 * Example: "userName" is capitalised to "UserName", split between "r" and "N", and joined as "User
 * Name".
 */
fun String.camelCaseToWords() = splitCamelCase().joinToString(" ")


/**
 * The character at index starts the second part. The index must lie in 0..length or substring
 * throws.
 */
fun String.splitAt(index: Int) = substring(0,index) to substring(index)


infix fun String.showToast(context: Context) {
    runOnMain { MessageHelper.showFormattedError(context, this) }

}

@JvmName("removeAll")
fun String.remove(string: String) = replace(string,"")
/**
 * Deletes every occurrence of toBeRemoved, not only a leading one. A null argument returns the
 * receiver unchanged.
 */
fun String.removePrefix(toBeRemoved: String?) = toBeRemoved?.let { remove(toBeRemoved) } ?: this
/**
 * Runs from just after the first match of before to the last match of after. With the default
 * quote delimiter, "\"a\"b\"" gives a"b.
 */
fun String.substringBetween(before: String,after: String = before): String = substring(before.length+indexOf(before),lastIndexOf(after))
/**
 * Parses the trimmed text as base 16, then keeps only the low 16 bits as one UTF-16 char.
 */
fun String.hexToChar() = trim().toLong(16).toInt().toChar().toString()

@JvmName("toTextArray")
fun Array<out CharSequence>?.toStringArray() = this?.map { it.toString() }?.toTypedArray()

@JvmName("toText")
fun CharSequence?.toStringOrNull() = this?.toString()

@JvmName("cleanText")
fun String?.removePrefixIfNotNull(toBeRemoved: String?) = this?.removePrefix(toBeRemoved)

/**
 * URLEncoder writes spaces as "+", so those are rewritten as %20. A literal plus was already
 * encoded as %2B and is untouched.
 */
fun String.urlEncode() = URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+","%20")

/**
 * Form decoding, so "+" also becomes a space.
 */
fun String.urlDecode(): String = URLDecoder.decode(this, Charsets.UTF_8.name())

fun String.encodeTaskerString(): String = toByteArray(Charsets.UTF_8).toBase64()
fun String.toBytes(): ByteArray = decodeBase64()

/**
 * Only null or "" falls back; a blank string such as " " is returned as is.
 */
fun String?.orDefault(default: String) = if(this.isNullOrEmpty()) default else this!!

/**
 * Case-sensitive plain substring test, unlike indicesMatchingWords.
 */
@JvmName("isMatch")
fun String.containsAnyWord(words: String) = words.split(" ").any { this.contains(it) }

// Indices of the items that contain every space separated word of this text, ignoring case
@JvmName("matchingIndices")
fun String.indicesMatchingWords(items: Array<CharSequence>): ArrayList<Int> {
    val indices = ArrayList<Int>()
    // Splits on single spaces, so an empty query yields [""], which every item contains, and all
    // indices are returned.
    val words = lowercase().split(" ")
    for (pair in items.withIndex()) {
        val text = pair.value.toString().lowercase()
        if(words.all { text.contains(it) }) {
            indices.add(pair.index)
        }
    }

    return indices
}

@JvmName("formatVariableName")
fun String.toVariableName(): String {
    // Example: " My Var[2] " becomes "MyVar" and then "myvar". A short result like "x" (from "%x")
    // is padded at the front to "aax".
    val autoName = trim().replace(" ", "").replace("%", "").replace(" ", "_").replace("[]", "").replace("-", "").replace("'", "_").replace("\\[[0-9]+\\]".toRegex(), "").lowercase()
    return if (autoName.length < 3) autoName.padWith("a", 3, false) else autoName
}

// Pads with ch up to the given length, at the start or, if onEnd is set, at the end
fun String.padWith(ch: String, length: Int, onEnd: Boolean): String {
    val paddingSize = length - this.length
    // Formats 0 zero-filled to paddingSize digits, then swaps each 0 for ch. For example, 3 gives
    // "000" and then "aaa".
    val padding = "%0${paddingSize}d".format(0).replace("0", ch)
    val start = if (onEnd) "" else padding
    val end = if (onEnd) padding else ""
    return "$start$this$end"
}


private const val AUTO_PACKAGE_PREFIX = "com.example."

@JvmName("formatForDisplay")
fun String.toDisplayName() = when {
    !startsWith(AUTO_PACKAGE_PREFIX) -> this
    else -> {
        val nameWithoutPrefix = this.remove(AUTO_PACKAGE_PREFIX)
        when {
            nameWithoutPrefix.startsWith("auto") -> "Auto${nameWithoutPrefix.remove("auto").capitalize()}"
            else -> nameWithoutPrefix.capitalize()
        }
    }
}

@JvmName("isNotEmpty")
fun String?.isNotNullOrEmpty() = this != null && this.isNotEmpty()
fun String?.nullIfEmpty() = if(this == null || this.isEmpty()) null else this

fun String?.isTextual() = this != null && (startsWith("text/") || this == "application/json")

/**
 * Null input and any Throwable from parsing both give null.
 */
fun String?.parseUri() = try {
    this?.let { Uri.parse(this) }
} catch (e: Throwable) {
    null
}

private const val fileUriPrefix = "file://"
val String?.removeFilePrefix get() = this?.stripPrefix(fileUriPrefix)
/**
 * Percent escapes and "+" are decoded after the prefix is removed.
 */
val String?.decodeFilePath get() = this.removeFilePrefix?.urlDecode()
val String?.isFileUri get() = this?.startsWith(fileUriPrefix) ?: false

val String?.parseLocale get() = this?.let {
    when {
        !it.contains("-") -> Locale(it)
        else -> {
            // limit = 2 keeps the rest together: "en-US" gives Locale("en","US"), while "pt-BR-x"
            // gives country "BR-x".
            val split = it.split("-", limit = 2)
            when {
                split.size == 1 -> Locale(it)
                else -> Locale(split[0], split[1])
            }
        }
    }
}

@get:JvmName("toText")
val String.asText: Text get() = TaskerCommandInfoImpl(this)

@JvmName("showToast")
fun Int?.showResourceToast(context: Context) {
    // A null id still shows the dialog, with a null message.
    this?.getFormattedString(context).showShortToast(context)
}

fun String?.showShortToast(context: Context) {
    showTitledMessage(this, context = context, type = 0)
}

fun String?.showLongToast(context: Context) {
    showTitledMessage(this, context = context, type = 1)
}

/**
 * Always titled with app_name. showShortToast passes type 0 and showLongToast passes 1.
 */
private fun showTitledMessage(message: String?, context: Context, type: Int) {
    runOnMain {
        MessageHelper.showMessageDialog(
            context,
            R.string.app_name.getFormattedString(context),
            message,
            type
        )
    }

}

/**
 * Throws ClassCastException for a non-enum class. Otherwise it returns the first constant whose
 * stringGetter text equals the receiver exactly, or null if none matches.
 */
fun <T> String.toEnum(clzz: Class<T>, stringGetter: (T) -> String = { (it as Enum<*>).name }): T? {
    clzz.let {
        if (!it.isEnum)
            throw ClassCastException(it.name + " is not an enum")

        val enumConstants = it.enumConstants ?: return null

        for (enumItem in enumConstants) {
            val enumString = stringGetter(enumItem)
            if (enumString == this) {
                return enumItem
            }
        }
        return null
    }
}

@JvmName("log")
fun String.logMessage(tag: String, includeThread: Boolean, t: Throwable?) {
    val messageFinal = if (includeThread) "${currentThreadName()}: $this" else this
    // With a throwable the message goes to logThrowable, otherwise to logInfo.
    if (t == null)
        Logger.logInfo(tag, messageFinal)
    else Logger.logThrowable(tag, messageFinal, t)
}

/**
 * Empty pieces from adjacent or edge delimiters are dropped, so ",a,,b" split on "," gives [a, b].
 */
fun CharSequence.splitWith(vararg delimiters: String) = split(*delimiters).filter { it.isNotEmpty() }

fun String?.hasText() = !isNullOrBlank()

fun String?.showMessage(context: Context) {
    context.showMessage(R.string.app_name.getFormattedString(context), this)
}

/**
 * Unlike substringBefore, returns null rather than the whole string when the delimiter is absent.
 */
fun String.substringBeforeOrNull(delimiter: String) = if (contains(delimiter)) substringBefore(delimiter) else null

/**
 * A path that is neither a web address nor a content URI is on the device.
 */
fun String?.isLocalPath() = this != null && !isHttpUrl() && !isContentUri()

/**
 * A part of a share link, decoded; null when there is none.
 */
fun String?.toSharePart() = this?.urlDecode()?.trim()?.nullIfEmpty()
