/*
 * Reads, writes and deletes settings directly through the content-resolver functions the current
 * SettingsTable supplies, and wraps each finished result in a Single.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import net.ixletro.android.taskerm.Logger;

import io.reactivex.Single;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public abstract class ProviderSettings extends SettingsManager {
    @NotNull
    protected Single<Boolean> putSetting(@NotNull String key, @NotNull String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // The write runs at once when putSetting is called, because Single.just takes an already
        // computed value; an exception from the setter is thrown to the caller rather than emitted
        // as a Single error.
        return Single.just(this.getTable().getSetter().invoke(this.getContentResolver(), key, value));
    }

    @NotNull
    public Single<String> getSetting(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        String value;
        // A lookup that throws is logged under CUSTOM_SETTINGS and becomes the empty string, as
        // does a missing key (null), so callers cannot tell absent from failed.
        try {
            value = this.getTable().getGetter().invoke(this.getContentResolver(), key);
        } catch (Exception e) {
            Logger.log("CUSTOM_SETTINGS", e.getMessage());
            value = "";
        }

        Single<String> result = Single.just((value != null) ? value : "");
        Intrinsics.checkExpressionValueIsNotNull(result, "Single.just(\n           …                   ?: \"\")");
        return result;
    }

    @NotNull
    public Single<Boolean> deleteSetting(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Deletion is also eager and relies on the table's deleter, which stores null for the key.
        return Single.just(this.getTable().getDeleter().invoke(this.getContentResolver(), key));
    }

    public ProviderSettings(@NotNull Context context) {
        super(context);
    }
}
