/*
 * Base for settings back ends: subclasses supply get, put and delete for one SettingsTable, and
 * this class builds the shared operations on top of them. toggleOrSet either writes a value
 * directly or reads the current value and writes its flip. getAllSettings lists the table through
 * SettingsTable.listSettings and turns the entries into SettingValue objects. The Context given to
 * the constructor is kept and used both for the content resolver and for listing.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.ContentResolver;
import android.content.Context;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public abstract class SettingsManager {
    @NotNull
    private final Context context;

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    protected final ContentResolver getContentResolver() {
        // Fetched from the context on each call rather than cached.
        ContentResolver contentResolver = this.context.getContentResolver();
        Intrinsics.checkExpressionValueIsNotNull(contentResolver, "context.contentResolver");
        return contentResolver;
    }

    @NotNull
    public abstract Single<String> getSetting(@NotNull String key);

    @NotNull
    protected abstract Single<Boolean> putSetting(@NotNull String key, @NotNull String value);

    @NotNull
    public abstract Single<Boolean> deleteSetting(@NotNull String key);

    @NotNull
    public abstract SettingsTable getTable();

    @NotNull
    public final Single<Boolean> toggleOrSet(@NotNull final String key, @NotNull String realValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(realValue, "value");
        Single result;
        // The toggle marker is recognized by string equality with SecureSettings.toggleKey; any
        // other string is written verbatim.
        if (Intrinsics.areEqual((Object) realValue, (Object) SecureSettings.toggleKey)) {
            result = this.getSetting(key).flatMap(new Function<String, Single<Boolean>>() {
                @NotNull
                public final Single<Boolean> apply(@NotNull String current) {
                    Intrinsics.checkParameterIsNotNull(current, "current");
                    String toggled;
                    // Only "0" and "1" can flip: a current "1" writes "0", while "" or "2" ends
                    // the Single with SecureSettingException and nothing is written.
                    switch (current) {
                        case "0":
                            toggled = "1";
                            break;
                        case "1":
                            toggled = "0";
                            break;
                        default:
                            return Single.error(new SecureSettingException("This setting can't be toggled"));
                    }

                    // The write happens only after the read emits, inside flatMap, so the flip is
                    // based on the value just read.
                    return SettingsManager.this.putSetting(key, toggled);
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(result, "get(key).flatMap { curre… realValue)\n            }");
        } else {
            result = this.putSetting(key, realValue);
        }

        return result;
    }

    @NotNull
    public final Single<SecureSettingsWithValues> getAllSettings() {
        return RxUtils.fromCallable((Function0) (new Function0<SecureSettingsWithValues>() {
            @NotNull
            public final SecureSettingsWithValues invoke() {
                Iterable<Setting> settings = SettingsManager.this.getTable().listSettings(SettingsManager.this.getContext());
                Collection<SettingValue> values = new ArrayList<>();
                for (Setting setting : settings) {
                    SettingValue settingValue = null;
                    // Entries whose name or value is null are dropped; the rest become
                    // SettingValue objects that are not read-only and use the default 0 to
                    // Integer.MAX_VALUE range (mask 48).
                    String name = setting.getName();
                    if (name != null) {
                        String value = setting.getValue();
                        if (value != null) {
                            settingValue = new SettingValue(SettingsManager.this.getTable(), name, value, false, 0, 0, 48, null);
                        }
                    }

                    if (settingValue != null) {
                        values.add(settingValue);
                    }
                }

                List<SettingValue> list = (List<SettingValue>) values;
                SecureSettingsWithValues settingList = new SecureSettingsWithValues();
                settingList.addAll(list);
                return settingList;
            }
        }));
    }

    public SettingsManager(@NotNull Context context) {
        // A null context fails here with the Kotlin null-check exception instead of surfacing
        // later.
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }
}
