/*
 * Gathers SDK level checks under many names, each forwarding to AndroidVersions.helper, and names
 * that share one check always agree. isBelowM, isBelowMarshmallow and isPreMarshmallow are one
 * check. isAtLeastO, isOreoOrNewer and isRecentSdk are another. isBelowOreo, isPreOreo,
 * canUseWifiApApi, isUnsupported and isUnsupportedVersion are a third. isNewerSdk matches
 * isAtLeastQ, and isSupported matches isAtLeastNougat.
 */
package com.fenvolia.taskerm.util

/**
 * Named checks of the device's SDK level, compared against AndroidVersions.sdkInt. "Below" and
 * "pre" mean strictly lower than the level; "at least", "or later" and "or newer" include it.
 */
class SdkLevel {
    companion object {
        /**
         * A getter, so every check reads AndroidVersions.helper at the time of the call rather
         * than once.
         */
        private val checks get() = AndroidVersions.helper

        @JvmStatic
        fun isAtLeast(apiLevel: Int) = checks.isSdkAtLeast(apiLevel)

        @JvmStatic
        fun isAtLeastLollipop() = checks.isLollipopOrLater()

        @JvmStatic
        fun isLollipopMr1OrLater() = checks.isLollipopMr1OrLater()

        @JvmStatic
        fun isBelowM() = checks.isBeforeMarshmallow()

        @JvmStatic
        fun isBelowMarshmallow() = checks.isBeforeMarshmallow()

        @JvmStatic
        fun isPreMarshmallow() = checks.isBeforeMarshmallow()

        @JvmStatic
        fun isMarshmallowOrLater() = checks.isMarshmallowOrLater()

        @JvmStatic
        fun isBeforeNougat() = checks.isBeforeNougat()

        @JvmStatic
        fun isAtLeastNougat() = checks.isNougatOrLater()

        @JvmStatic
        fun isAtLeastO() = checks.isOreoOrLater()

        @JvmStatic
        fun isOreoOrNewer() = checks.isOreoOrLater()

        @JvmStatic
        fun isBelowOreo() = checks.isBeforeOreo()

        @JvmStatic
        fun isPreOreo() = checks.isBeforeOreo()

        @JvmStatic
        fun isAtLeastQ() = checks.isQOrLater()

        @JvmStatic
        fun isBelowAndroid10() = checks.isBeforeQ()

        /** Static manifest receivers for implicit broadcasts stop being delivered from Oreo on. */
        @JvmStatic
        fun isRecentSdk() = checks.isOreoOrLater()

        /** The hidden Wi-Fi AP call only works below Oreo. */
        @JvmStatic
        fun canUseWifiApApi() = checks.isBeforeOreo()

        /** Night mode written to the setting applies at once from Android 10 on. */
        @JvmStatic
        fun isNewerSdk() = checks.isQOrLater()

        /** Dark mode can be read and set from Oreo on, as NightModeController does. */
        @JvmStatic
        fun isUnsupported() = checks.isBeforeOreo()

        @JvmStatic
        fun isUnsupportedVersion() = checks.isBeforeOreo()

        /** Locking the screen through the accessibility service needs Android 9. */
        @JvmStatic
        fun isLegacyVersion() = checks.isBeforePie()

        /**
         * The counterpart of isLegacyVersion above, asking for Pie or later.
         */
        @JvmStatic
        fun isSupportedVersion() = checks.isPieOrLater()

        /** Notification policies that carry suppressed visual effects need Nougat. */
        @JvmStatic
        fun isSupported() = checks.isNougatOrLater()
    }
}
