/*
 * Two helpers for the settings tables. createSettingsAccess picks one of nine SettingsManager
 * implementations from the table and two flags. getSettings lists every row of a table by querying
 * its content URI and converting each row into a Setting through a JSON round trip.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class SecureSettingsKt {
    public static final List getSettings(Context context, SettingsTable secureSettingType) {
        return loadSettings(context, secureSettingType);
    }

    /**
     * Shell wins over command: useShellSettings is checked first, then useCommandProvider, and
     * with neither set the provider-based class is used. For example, Global with false and true
     * gives GlobalSettingsAccess, while Secure with true and true gives SecureShellSettings.
     */
    public static final SettingsManager createSettingsAccess(Context context, SettingsTable secureSettingType, boolean useCommandProvider, boolean useShellSettings) {
        SettingsManager settingsManager;
        switch (secureSettingType) {
            case Secure:
                if (useShellSettings) {
                    settingsManager = new SecureShellSettings(context);
                } else if (useCommandProvider) {
                    settingsManager = new SecureSettingsAccess(context);
                } else {
                    settingsManager = new SecureSettingsDirect(context);
                }
                return settingsManager;
            case System:
                if (useShellSettings) {
                    settingsManager = new SystemShellSettings(context);
                } else if (useCommandProvider) {
                    settingsManager = new SystemSettingsAccess(context);
                } else {
                    settingsManager = new SystemSettingsDirect(context);
                }
                return settingsManager;
            case Global:
                if (useShellSettings) {
                    settingsManager = new GlobalShellSettings(context);
                } else if (useCommandProvider) {
                    settingsManager = new GlobalSettingsAccess(context);
                } else {
                    settingsManager = new GlobalProviderSettings(context);
                }
                return settingsManager;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private static final List<Setting> loadSettings(Context context, SettingsTable forTable) {
        List list = null;
        Uri uri = TextUtils2.parseUri("content://settings/" + forTable.getTableName());
        if (uri != null) {
            String selection = null;
            String[] projection = null;
            String[] selectionArgs = null;
            // All-null selection, projection and arguments ask for every column of every row.
            Iterable rows = ContextUtils.query(context, uri, selection, projection, selectionArgs);
            // Presized to the row count when rows is a Collection, and to 10 otherwise.
            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (HashMap map : (Iterable<HashMap>) rows) {
                // Each row map becomes JSON and then a Setting, so Gson fills the Setting fields
                // whose names match the map's keys.
                String json = TaskerExtensions.toJson(map);
                arrayList.add(GsonHolder.getGsonPretty().fromJson(json, Setting.class));
            }
            list = (List) arrayList;
        }
        // Reached only when the URI did not parse; a table with no rows gives an empty ArrayList
        // instead.
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return list;
    }
}
