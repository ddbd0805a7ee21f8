/*
 * Builds intents for email and share flows: an email with optional file attachments, a plain text
 * share, and a chooser narrowed to the apps that handle a matching intent. buildEmailIntent fills
 * in the send intent. When returnToApp is set, it then wraps that intent through
 * createChooserIntent, using a mailto SENDTO intent so that only the apps matching it are offered.
 * Each returned intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.fenvolia.taskerm.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

fun createEmailWithFiles(context: Context, title: String, text: String, files: Array<File>?): Intent {
    return buildEmailIntent(context, "support@app.example", title, text, files = files)
}

@JvmOverloads
fun buildEmailIntent(context: Context, to: String?, subject: String?, content: String?, returnToApp: Boolean = true, files: Array<File>? = null): Intent {
    // A null or empty file array falls back to a single ACTION_SEND; otherwise each file becomes a
    // Uri listed under EXTRA_STREAM.
    var shareIntent = files?.toList()?.takeIf { it.isNotEmpty() }?.let {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            this.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    arrayListOf(
                            *it.map { file -> file.getUriForFile(context, intent = this) }.toTypedArray()
                    )
            )
        }
    } ?: run {
        Intent(Intent.ACTION_SEND)
                .apply { type = "text/plain" }
    }

    // Overrides the type set in either branch above, so both cases go out as message/rfc822.
    shareIntent.type = "message/rfc822"
    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // EXTRA_EMAIL expects an array, one address an element (to may list several, comma separated).
    // A null recipient becomes a one-element array holding null.
    shareIntent.putExtra(Intent.EXTRA_EMAIL, to?.split(",")?.map { it.trim() }?.toTypedArray() ?: arrayOf(to))
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    shareIntent.putExtra(Intent.EXTRA_TEXT, content)
    if (returnToApp) {
        val broadcastIntent = Intent(Intent.ACTION_SENDTO).apply {
            type = "text/plain"
            // A null recipient yields a mailto Uri with an empty address.
            data = Uri.fromParts("mailto", to ?: "", null)
        }
        shareIntent =
                createChooserIntent(shareIntent, context, "Choose app to send email with", true, broadcastIntent)
    }
    // Applied again because the chooser built above is a new intent that does not carry the
    // earlier flags.
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    return shareIntent
}

fun createShareIntent(context:Context, args: ShareText): Intent {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, args.subject)
    shareIntent.putExtra(Intent.EXTRA_TEXT, args.text)
    shareIntent.flags =
        Intent.FLAG_ACTIVITY_NEW_TASK
        // The chooser itself also gets EXCLUDE_FROM_RECENTS, so it does not stay in the recents
        // list after the choice.
        return Intent.createChooser(shareIntent, getFormattedString(args.titleRes, context))
            .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS }
}

/**
 * A chooser for the intent; with onlyMatching it offers just the apps that also handle the
 * matching intent, such as the email apps for a mailto intent, when there are any.
 */
fun createChooserIntent(intent: Intent, context: Context, title: String, onlyMatching: Boolean, matchingIntent: Intent): Intent {
    // Each matching activity yields a copy of the intent pinned to its package, so a package with
    // several matching activities appears more than once.
    val targets = if (onlyMatching) context.packageManager.queryIntentActivities(matchingIntent, 0)
        .map { Intent(intent).setPackage(it.activityInfo.packageName) } else emptyList()
    if (targets.isEmpty()) return Intent.createChooser(intent, title)
    // With three matching apps, the first copy is the main target and the other two are passed as
    // initial intents; with none, the unfiltered chooser is returned.
    return Intent.createChooser(targets.first(), title)
        .putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.drop(1).toTypedArray())
}
