/*
 * Decides what a help screen's WebView does when a help page fails to load. handleHelpRequest acts
 * only when the screen was opened with a url extra starting with "help/", then chooses by the
 * failed request: a local file falls back to the English page, a failure on an English page ends
 * in a dialog, and any other failure that the caller's isError check accepts redirects to English.
 * Dialog results are handled through the subscriptions of SubscriptionHelper.
 */
package com.fenvolia.taskerm.helper.edit

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.fenvolia.taskerm.dialog.showOkCancelDialogWithResIds
import com.fenvolia.taskerm.dialog.showOkResDialog
import com.fenvolia.taskerm.helper.SubscriptionHelper
import com.fenvolia.taskerm.util.sendEmail
import com.fenvolia.taskerm.util.showToast
import net.ixletro.android.taskerm.HTMLView
import net.ixletro.android.taskerm.R

class HelpWebViewClient(private val htmlView: HTMLView) : SubscriptionHelper(htmlView){

    /**
     * Matches "internet" in any letter case, while isFileNotFound below is case-sensitive.
     */
    fun WebResourceError.isInternetError(): Boolean = "$description".lowercase().contains("internet")

    fun WebResourceError.isFileNotFound(): Boolean = "$description".contains("ERR_FILE_NOT_FOUND")

    private fun WebView.loadFallbackPage() {
        htmlView.intent.getStringExtra("url")?.let {
            loadUrl(htmlView.getUrlForLanguage("en",it))
        }
    }

    /**
     * errorData is handed unchanged to both predicates, so callers can plug in any error type with
     * its own checks, such as the WebResourceError extensions above.
     */
    fun <T> handleHelpRequest(webView: WebView, request: WebResourceRequest?, errorData: T, isError: T.()->Boolean, shouldSendEmailAboutIt: T.()->Boolean) {
        val url = htmlView.intent.getStringExtra("url")
        if(url.isNullOrEmpty() || !url.startsWith("help/")) return

        val requestUrl = request?.url?.toString()?:return

        if(requestUrl.startsWith("file://")) {
            "Local help file not found, redirecting to online help.".showToast(htmlView)
            webView.loadFallbackPage()
        }
        else if(requestUrl.contains("/en/")) {
            // An English page has no further fallback, so the user is told instead; when
            // shouldSendEmailAboutIt is true, OK on the dialog opens an email naming the missing
            // url.
            htmlView.let {
                if(errorData.shouldSendEmailAboutIt()) {
                    subscribeSingleKt(it.showOkCancelDialogWithResIds(R.string.ml_help_this_screen, R.string.dc_help_doesnt_exist_contact_developer)) { result ->
                        if(result.isOk()) {
                            it.sendEmail("Missing Help", "Please add the help file for '$url'.\n\nThanks in advance!")
                        }
                    }

                }
                else {
                    subscribeSingleNoCallback(it.showOkResDialog(R.string.ml_help_this_screen, R.string.dc_help_doesnt_exist_check_network))
                }
            }
        }
        else if(errorData.isError()) {
            "Help not found, redirecting to english.".showToast(htmlView)
            webView.loadUrl(htmlView.getUrlForLanguage("en",url))
            webView.loadFallbackPage()
        }
    }

}
