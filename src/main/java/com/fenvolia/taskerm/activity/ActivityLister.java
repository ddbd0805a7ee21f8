/*
 * Lists component names found in the output of "dumpsys activity processes" after grep keeps only
 * lines containing ServiceRecord. listRunningActivities hands a ComponentNameLoader to
 * RxUtils.toSingle. When the loader is invoked, it runs the shell pipeline through dumpAndGrep,
 * blocks until the ProcessResult arrives, and turns each matching output line into a
 * ComponentName. If the command cannot be started, the error is logged and treated as a run with
 * no output lines, so the result is an empty list rather than an error.
 */
package com.fenvolia.taskerm.activity;

import io.reactivex.Single;

import android.content.ComponentName;
import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.CommandRequest;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.ixletro.android.taskerm.Logger;

public final class ActivityLister {
    static final KProperty[] regexes = {(KProperty) Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinClass(ActivityLister.class), "regex", "<v#0>")), (KProperty) Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinClass(ActivityLister.class), "regex", "<v#1>"))};

    /**
     * The context is only checked for null and is not kept.
     */
    public ActivityLister(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Static forwarder to the private dumpAndGrep; the loader reaches the shell through it with
     * the outer instance.
     */
    public static final Single<ProcessResult> runDump(ActivityLister activityLister, String grepPattern, String service, String arguments) {
        return activityLister.dumpAndGrep(grepPattern, service, arguments);
    }

    private final Single<ProcessResult> dumpAndGrep(String grepPattern, String service, String arguments) {
        try {
            // The three arguments are joined, unquoted, into one shell pipeline: ("ServiceRecord",
            // "activity", "processes") gives "dumpsys activity processes | grep ServiceRecord".
            // The false flag and 10000L go to CommandRequest as they are.
            return ShellRunner.runner.execute(new CommandRequest("dumpsys " + service + " " + arguments + " | grep " + grepPattern, false, 10000L));
        } catch (Exception e) {
            Logger.error("Dump", "Couldn't dump processes", (Throwable) e);
            // Fallback result with exit code -1 and empty output and error lists, so the loader
            // iterates no lines.
            return Single.just(new ProcessResult(-1, new ArrayList<String>(), new ArrayList<String>()));
        }
    }

    private final class ComponentNameLoader extends Lambda<List<ComponentName>> implements Function0<List<ComponentName>> {
        ComponentNameLoader() {
            super(0);
        }

        @Override
        public List<ComponentName> invoke() {
            return componentNames();
        }

        private final List<ComponentName> componentNames() {
            // Matches "package/class}" in the dumpsys output lines
            final Lazy regexLazy = LazyKt.lazy(new Function0<Regex>() {
                @Override
                public Regex invoke() {
                    return new Regex("([^ ]+)/([^ ]+)\\}");
                }
            });
            KProperty regexProperty = regexes[0];
            // blockingGet holds the thread that invokes the loader until the shell result arrives.
            Iterable<String> out = (Iterable<String>) ((ProcessResult) ActivityLister.runDump(ActivityLister.this, "ServiceRecord", "activity", "processes").blockingGet()).getOut();
            // Sized to the line count, or 10 when the size is unknown. It holds one entry per
            // line, with null where a line does not match.
            Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(out, 10));
            for (String line : out) {
                MatchResult matchResult = ((Regex) regexLazy.getValue()).find(line, 0);
                ComponentName componentName = null;
                if (matchResult != null) {
                    MatchGroupCollection groups = matchResult.getGroups();
                    if (groups != null) {
                        MatchGroup group = groups.get(1);
                        if (group != null) {
                            String packageName = group.getValue();
                            if (packageName != null) {
                                MatchGroup group2 = groups.get(2);
                                if (group2 != null) {
                                    String component = group2.getValue();
                                    if (component != null) {
                                        // A class name starting with "." is relative to the
                                        // package. A match of "com.example/.Sync}" yields package
                                        // "com.example" and class "com.example.Sync", while
                                        // "com.example/com.other.Sync}" keeps the class as
                                        // written.
                                        String className = StringsKt.startsWith(component, ".", false) ? packageName + component : component;
                                        componentName = new ComponentName(packageName, className);
                                    }
                                }
                            }
                        }
                    }
                }
                names.add(componentName);
            }
            List list = (List) names;
            // Drops the nulls left by non-matching lines, so the list can be shorter than the
            // output and is empty when no line matches.
            return CollectionsKt.filterNotNull(list);
        }
    }

    public final Single<List<ComponentName>> listRunningActivities() {
        return RxUtils.toSingle(new ComponentNameLoader());
    }
}
