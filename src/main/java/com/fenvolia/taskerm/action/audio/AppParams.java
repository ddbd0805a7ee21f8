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
    public static final boolean isMost(String $this$isMost) {

        return containsMost($this$isMost);
    }

    public static final boolean isLast(String $this$isLast) {

        return containsLast($this$isLast);
    }

    public static final boolean isRange(String $this$hasColon) {

        return containsColon($this$hasColon);
    }

    public static final boolean isLastPlural(String $this$isLastPlural) {

        return containsLastPlural($this$isLastPlural);
    }

    private static final boolean containsColon(String $this$containsColon) {

        return kotlin.text.StringsKt.contains((CharSequence) $this$containsColon,
                (CharSequence) ":",
                false);
    }

    private static final boolean containsMost(String $this$containsMost) {

        return kotlin.text.StringsKt.contains((CharSequence) $this$containsMost,
                (CharSequence) "most(",
                false);
    }

    private static final boolean containsLast(String $this$containsLast) {

        return kotlin.text.StringsKt.contains((CharSequence) $this$containsLast,
                (CharSequence) "last(",
                false);
    }

    /**
     * This returns false early unless containsLast holds, so the "s)" check counts only together
     * with "last(".
     */
    private static final boolean containsLastPlural(String $this$containsLastPlural) {
        if (!containsLast($this$containsLastPlural)) {
            return false;
        }

        return kotlin.text.StringsKt.contains((CharSequence) $this$containsLastPlural,
                (CharSequence) "s)",
                false);
    }
}
