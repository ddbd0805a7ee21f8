/*
 * Deferred lookup, run through invoke(), that finds the VoiceInteractionService a given package
 * provides; VoiceInteractionApp wraps it in a lazy value.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ServiceInfo;

import com.fenvolia.taskerm.util.ContextUtils;

import java.util.Iterator;

final class InteractionServiceLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        final Context context;
        final String packageName;

        InteractionServiceLookup(Context context, String str) {
            super(0);
            this.context = context;
            this.packageName = str;
        }

        /**
         * Walks the services ContextUtils reports for
         * android.service.voice.VoiceInteractionService and returns the first whose package equals
         * packageName, or null when the list is empty or nothing matches; a null entry is compared
         * as if its package were null.
         */
        public final ServiceInfo findInteractionService() {
            Iterator it = ContextUtils.queryServices(context, "android.service.voice.VoiceInteractionService").iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                ServiceInfo next = (ServiceInfo) it.next();
                if (kotlin.jvm.internal.Intrinsics.areEqual((Object) (next != null ? next.packageName : null), (Object) packageName)) {
                    return next;
                }
            } while (true);
        }

        @Override
        public Object invoke() {
            return findInteractionService();
        }
}
