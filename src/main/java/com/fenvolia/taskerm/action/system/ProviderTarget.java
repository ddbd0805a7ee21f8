package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProviderTarget {
    private String providerPath;
    /**
     * The defaulting constructor fills this with a new InputOutputSink.
     */
    private InputOutputSink outputClass;

    public final String getProviderPath() {
        return this.providerPath;
    }

    public final void setProviderPath(String providerPath) {
        this.providerPath = providerPath;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    public final Uri getUri() {
        Uri uri;
        // Throws RuntimeException when parseUri returns null, so callers get either a Uri or an
        // exception.
        if ((uri = TextUtils2.parseUri("content://" + this.providerPath)) == null) {
            throw new RuntimeException("Invalid provider path");
        } else {
            return uri;
        }
    }

    public final ProviderInfo getProvider(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String path = this.providerPath;
        if (path == null) {
            return null;
        }
        // A null process name lists providers from every process; uid only applies together with a
        // process name, and flags 0 requests no extra metadata.
        List<ProviderInfo> providers = context.getPackageManager().queryContentProviders((String) null, 0, 0);
        Intrinsics.checkExpressionValueIsNotNull(providers, "context.packageManager.q\u2026tentProviders(null, 0, 0)");

        for (ProviderInfo provider : providers) {
            // The first exact authority match wins; null is returned when no provider matches.
            if (Intrinsics.areEqual(provider.authority, path)) {
                return provider;
            }
        }

        return null;
    }

    public final String[] getColumns(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Wraps the column lookup as a Function0 for tryOrNull. Because getUri is called inside
        // the lambda, its exception for a bad path is raised within the tryOrNull call.
        final class ColumnsLoader extends Lambda<String[]> implements Function0<String[]> {
            @Override
            public final String[] invoke() {
                return ContextUtils.getColumnNames(context, getUri());
            }

            ColumnsLoader() {
                super(0);
            }
        }

        ColumnsLoader loader = new ColumnsLoader();
        String[] columns = (String[]) TaskerExtensions.tryOrNull(null, loader);
        // A null result from tryOrNull becomes an empty array.
        return columns != null ? columns : new String[0];
    }

    public ProviderTarget(String providerPath, InputOutputSink outputClass) {
        this.providerPath = providerPath;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public ProviderTarget(String providerPath, InputOutputSink outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls providerPath; bit 2 replaces outputClass with a new InputOutputSink.
        this((mask & 1) != 0 ? null : providerPath,
                (mask & 2) != 0 ? new InputOutputSink() : outputClass);
    }

    public ProviderTarget() {
        // Mask 3 gives a null path and a fresh InputOutputSink.
        this(null, null, 3, null);
    }
}
