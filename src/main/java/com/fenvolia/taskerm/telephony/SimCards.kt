/*
 * Reads the active SIM subscriptions and the calling accounts through the platform's
 * SubscriptionManager and TelecomManager. SimCardsAccess looks them up again on every call and
 * keeps nothing between calls. The display names that listSimCards returns are what
 * findSubscription and getPhoneAccountHandle match against. A denied permission or an older
 * Android version ends in an empty array or in null rather than in a SecurityException.
 */
package com.fenvolia.taskerm.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

/**
 * The device's SIM cards, known to the user by their display names. Reading them needs
 * READ_PHONE_STATE; without it, or below Android 5.1, there are none.
 */
object SimCards {
    /**
     * The lint permission check is silenced because each permission-guarded call below catches
     * SecurityException itself.
     */
    @SuppressLint("MissingPermission")
    object SimCardsAccess {
        @TargetApi(22)
        private fun activeSubscriptions(context: Context): List<SubscriptionInfo> {
            if (Build.VERSION.SDK_INT < 22) return listOf()
            return try {
                // The platform list can be null, so the elvis keeps callers on a list.
                SubscriptionManager.from(context).activeSubscriptionInfoList ?: listOf()
            } catch (e: SecurityException) {
                listOf()
            }
        }

        /** Display names of the active SIM cards, in slot order. */
        @JvmStatic
        fun listSimCards(context: Context): Array<String> =
            activeSubscriptions(context).map { it.displayName?.toString() ?: "" }.toTypedArray()

        /** The subscription of the SIM card with this display name, or null. */
        @JvmStatic
        fun findSubscription(context: Context, simCardName: String?): SubscriptionInfo? =
            activeSubscriptions(context).firstOrNull { it.displayName?.toString() == simCardName }

        /** The calling account whose label is this SIM card's name, or null. */
        @JvmStatic
        @TargetApi(23)
        fun getPhoneAccountHandle(context: Context, simCardName: String?): PhoneAccountHandle? {
            if (Build.VERSION.SDK_INT < 23) return null
            // getSystemService may give null, which the nullable cast lets the elvis turn into a
            // null result.
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager? ?: return null
            return try {
                telecomManager.callCapablePhoneAccounts.firstOrNull {
                    // Accounts are matched by label text. If two accounts share a label, the first
                    // in the platform's order wins, and an account that getPhoneAccount can't
                    // describe never matches.
                    telecomManager.getPhoneAccount(it)?.label?.toString() == simCardName
                }
            } catch (e: SecurityException) {
                null
            }
        }
    }
}
