/*
 * List of VoiceInteractionApp entries, filled in the constructor with one entry for each activity
 * that handles the ASSIST intent and has a package name. The typed overrides route size, contains,
 * indexOf, lastIndexOf and remove through public helpers. An argument of any other type gives
 * false or -1 without touching the list.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.fenvolia.taskerm.util.ContextUtils;

import java.util.ArrayList;

public final class VoiceInteractionAppList extends ArrayList<VoiceInteractionApp> {
    private final Context context;

    public VoiceInteractionAppList(Context context2) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context2, "context");
        this.context = context2;
        // Entries follow the order of the query's results, and a package exposing two ASSIST
        // activities is added twice.
        for (Object obj : (Iterable) ContextUtils.queryActivities(this.context, "android.intent.action.ASSIST")) {
            ActivityInfo activityInfo = (ActivityInfo) obj;
            String packageName;
            // Null entries and activities without a package name are skipped.
            if (!(activityInfo == null || (packageName = activityInfo.packageName) == null)) {
                add(new VoiceInteractionApp(this.context, packageName));
            }
        }
    }

    @Override
    public final int size() {
        // countItems reads ArrayList's own count through super.size(), so this override does not
        // call back into itself.
        return countItems();
    }

    public boolean containsApp(VoiceInteractionApp voiceInteractionApp) {
        return super.contains(voiceInteractionApp);
    }

    @Override
    public final boolean contains(Object obj) {
        // Arguments that are not a VoiceInteractionApp, null included, give false:
        // contains("com.x") is false even when an app for com.x is in the list.
        return obj instanceof VoiceInteractionApp ? containsApp((VoiceInteractionApp) obj) : false;
    }

    public int indexOfApp(VoiceInteractionApp voiceInteractionApp) {
        return super.indexOf(voiceInteractionApp);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof VoiceInteractionApp ? indexOfApp((VoiceInteractionApp) obj) : -1;
    }

    public int lastIndexOfApp(VoiceInteractionApp voiceInteractionApp) {
        return super.lastIndexOf(voiceInteractionApp);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof VoiceInteractionApp ? lastIndexOfApp((VoiceInteractionApp) obj) : -1;
    }

    public boolean removeApp(VoiceInteractionApp voiceInteractionApp) {
        return super.remove(voiceInteractionApp);
    }

    @Override
    public final boolean remove(Object obj) {
        // As with contains, a non-VoiceInteractionApp argument leaves the list unchanged and
        // returns false.
        return obj instanceof VoiceInteractionApp ? removeApp((VoiceInteractionApp) obj) : false;
    }

    public int countItems() {
        return super.size();
    }
}
