/*
 * Deferred lookup, run through invoke(), that finds the activity a given package offers for the
 * ASSIST intent; VoiceInteractionApp wraps it in a lazy value.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.fenvolia.taskerm.util.ContextUtils;

import java.util.Iterator;

final class AssistActivityLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        final Context context;
        final String packageName;

        AssistActivityLookup(Context context, String str) {
            super(0);
            this.context = context;
            this.packageName = str;
        }

        /**
         * Walks the activities ContextUtils reports for android.intent.action.ASSIST and returns
         * the first whose package equals packageName, or null when the list is empty or nothing
         * matches; a null entry is compared as if its package were null.
         */
        public final ActivityInfo findAssistActivity() {
            Iterator it = ContextUtils.queryActivities(context, "android.intent.action.ASSIST").iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                ActivityInfo next = (ActivityInfo) it.next();
                if (kotlin.jvm.internal.Intrinsics.areEqual((Object) (next != null ? next.packageName : null), (Object) packageName)) {
                    return next;
                }
            } while (true);
        }

        @Override
        public Object invoke() {
            return findAssistActivity();
        }
}
