/*
 * Enumerates the three Android settings tables (global, secure, system). For each table it bundles
 * the name used in shell commands, the matching android.provider.Settings class, and functions
 * that read, write and delete a key through a ContentResolver. Provider-based managers call the
 * getter, setter and deleter directly, while shell-based managers use the table name in their
 * commands. listSettings hands the table to SecureSettingsKt.getSettings for enumeration, and each
 * constant also carries a factory for a key set.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public enum SettingsTable {
    Global("global", Settings.Global.class, new Function2<ContentResolver, String, String>() {
        public final String invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            // Returns null when the key is not present in the table.
            return Settings.Global.getString(cr, key);
        }
    }, new Function3<ContentResolver, String, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key, String value) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(value, "value");
            // Returns the platform's boolean write result; writing global or secure settings needs
            // the WRITE_SECURE_SETTINGS permission, and without it the platform throws
            // SecurityException.
            return Settings.Global.putString(cr, key, value);
        }
    }, new Function2<ContentResolver, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            // Deletion is done by storing null for the key through putString, so the result is the
            // platform's write result for that null.
            return Settings.Global.putString(cr, key, null);
        }
    }, new Function0<HashSet<String>>() {
        public final HashSet<String> invoke() {
            // Returns a new, empty set on each call.
            return new HashSet<>();
        }
    }),
    /**
     * Same shape as Global, but against Settings.Secure and named "secure" for shell commands.
     */
    Secure("secure", Settings.Secure.class, new Function2<ContentResolver, String, String>() {
        public final String invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            return Settings.Secure.getString(cr, key);
        }
    }, new Function3<ContentResolver, String, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key, String value) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(value, "value");
            return Settings.Secure.putString(cr, key, value);
        }
    }, new Function2<ContentResolver, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            return Settings.Secure.putString(cr, key, null);
        }
    }, new Function0<HashSet<String>>() {
        public final HashSet<String> invoke() {
            return new HashSet<>();
        }
    }),
    /**
     * Same shape again, against Settings.System and named "system" for shell commands.
     */
    System("system", Settings.System.class, new Function2<ContentResolver, String, String>() {
        public final String invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            return Settings.System.getString(cr, key);
        }
    }, new Function3<ContentResolver, String, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key, String value) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(value, "value");
            return Settings.System.putString(cr, key, value);
        }
    }, new Function2<ContentResolver, String, Boolean>() {
        public final Boolean invoke(ContentResolver cr, String key) {
            Intrinsics.checkParameterIsNotNull(cr, "cr");
            Intrinsics.checkParameterIsNotNull(key, "key");
            return Settings.System.putString(cr, key, null);
        }
    }, new Function0<HashSet<String>>() {
        public final HashSet<String> invoke() {
            return new HashSet<>();
        }
    });
    
    private final Function0<HashSet<String>> manualKeys;
    private final Function2<ContentResolver, String, String> getter;
    private final Function2<ContentResolver, String, Boolean> deleter;
    private final Function3<ContentResolver, String, String, Boolean> setter;
    private final Class<?> settingsClass;
    /**
     * Table name as passed to the settings shell command, for example "secure" in settings get
     * secure 'key'.
     */
    private final String tableName;

    /**
     * Rejects any null argument through the Kotlin null checks, then stores the functions cast
     * from their wildcard types to the field types; generics are erased, so these casts check
     * nothing at runtime.
     */
    private SettingsTable(@NotNull String tableName, Class<?> settingsClass, Function2<? super ContentResolver, ? super String, String> getter, Function3<? super ContentResolver, ? super String, ? super String, Boolean> setter, Function2<? super ContentResolver, ? super String, Boolean> deleter, Function0<? extends HashSet<String>> manualKeys) {
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(settingsClass, "settingsClass");
        Intrinsics.checkParameterIsNotNull(getter, "getter");
        Intrinsics.checkParameterIsNotNull(setter, "setter");
        Intrinsics.checkParameterIsNotNull(deleter, "deleter");
        Intrinsics.checkParameterIsNotNull(manualKeys, "manualKeys");
        this.tableName = tableName;
        this.settingsClass = settingsClass;
        this.getter = (Function2<ContentResolver, String, String>) getter;
        this.setter = (Function3<ContentResolver, String, String, Boolean>) setter;
        this.deleter = (Function2<ContentResolver, String, Boolean>) deleter;
        this.manualKeys = (Function0<HashSet<String>>) manualKeys;
    }

    @NotNull
    public final String getTableName() {
        return this.tableName;
    }

    @NotNull
    public final Function2<ContentResolver, String, String> getGetter() {
        return this.getter;
    }

    @NotNull
    public final Function3<ContentResolver, String, String, Boolean> getSetter() {
        // Called with the resolver, key and value; ProviderSettings wraps the Boolean it returns
        // in a Single.
        return this.setter;
    }

    @NotNull
    public final Function2<ContentResolver, String, Boolean> getDeleter() {
        // Takes only the resolver and key, unlike the setter.
        return this.deleter;
    }

    @NotNull
    public final List<Setting> listSettings(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Listing is delegated entirely to SecureSettingsKt.getSettings with this table;
        // SettingsManager.getAllSettings then drops entries that have no name or value.
        return SecureSettingsKt.getSettings(context, this);
    }
}
