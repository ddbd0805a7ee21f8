/*
 * Holds the app that an audio action works on in one process-wide slot, and sorts query strings by
 * the markers they contain. getCurrentApp returns null until prepareApp has run, and nothing
 * synchronizes the slot, so concurrent callers see whichever write came last. The four checks are
 * case-sensitive substring tests, because ignoreCase is false. For example, "last(3s)" passes
 * isLast and isLastPlural but not isMost or isRange.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.util.AppBasic;

public final class AppParams {
    /**
     * A single static value shared by the whole process. Each prepareApp call replaces it for
     * every reader.
     */
    private static AppBasic appInfo;

    public static final AppBasic getCurrentApp() {
        return appInfo;
    }

    public static final void prepareApp(final AppBasic appInfo) {
        AppParams.appInfo = appInfo;
    }


    /**
     * The public checks delegate to the private helpers below. Each helper passes its marker text
     * with the same trailing arguments.
     */
    public static final boolean isMost(String query) {

        return containsMost(query);
    }

    public static final boolean isLast(String query) {

        return containsLast(query);
    }

    public static final boolean isRange(String query) {

        // Any colon anywhere counts, so "1:5" and "a:b" both count as ranges.
        return containsColon(query);
    }

    public static final boolean isLastPlural(String query) {

        return containsLastPlural(query);
    }

    private static final boolean containsColon(String query) {

        return kotlin.text.StringsKt.contains((CharSequence) query,
                (CharSequence) ":",
                false);
    }

    private static final boolean containsMost(String query) {

        return kotlin.text.StringsKt.contains((CharSequence) query,
                (CharSequence) "most(",
                false);
    }

    private static final boolean containsLast(String query) {

        return kotlin.text.StringsKt.contains((CharSequence) query,
                (CharSequence) "last(",
                false);
    }

    /**
     * This returns false early unless containsLast holds, so the "s)" check counts only together
     * with "last(".
     */
    private static final boolean containsLastPlural(String query) {
        if (!containsLast(query)) {
            return false;
        }

        // The "s)" may sit anywhere in the query, not just after "last(": "most(2s) last(1)" also
        // returns true.
        return kotlin.text.StringsKt.contains((CharSequence) query,
                (CharSequence) "s)",
                false);
    }
}
