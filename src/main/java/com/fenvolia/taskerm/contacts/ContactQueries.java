/*
 * Reads the contacts provider's data table through ContextUtils.query. Each returned row map is
 * turned into JSON, then parsed by Gson into a ContactData. getContactGroups buckets the rows by
 * mime type and keeps only the buckets whose first row some activity can open. The other methods
 * fetch the rows of one mime type, find the app for a mime type, or read the first row behind a
 * given URI. Each call runs a new query; nothing is cached between calls.
 */
package com.fenvolia.taskerm.contacts;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import kotlin.collections.CollectionsKt;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContactQueries {
    /**
     * Builds a new empty ArrayList on each call, so adding to the result changes neither later
     * calls nor the selection in getContactGroups.
     */
    public static final List getExcludedMimeTypes() {
        return createEmptyList();
    }

    private static final List<String> createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Throws rather than passing a null URI into the query.
     */
    private static final Uri getContactsUri() {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        if (uri == null) {
            throw new RuntimeException("Couldn't get contacts URI");
        }
        return uri;
    }

    /**
     * These column names equal ContactData's field names, which is what lets Gson fill the fields
     * from the row JSON.
     */
    private static final String[] getProjection() {
        return new String[]{"display_name", "mimetype", "_id"};
    }

    // Groups all contact data rows by mime type, keeping only types that some app can open.
    public static final List<ContactGroup> getContactGroups(Context context) {
        Uri uri = getContactsUri();
        // Joins the list with "','" inside NOT IN ('...'). For example, entries a and b give:
        // mimetype NOT IN ('a','b').
        String selection = "mimetype NOT IN ('" + CollectionsKt.joinToString(createEmptyList(), "','", "", "", -1, "...", null)
                + "')";
        String[] projection = getProjection();
        Iterable rows = (Iterable) ContextUtils.query(context, uri, selection, (String[]) null, projection);
        // Pre-sized to the row count when rows is a Collection, otherwise to 10.
        Collection contacts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (HashMap row : (Iterable<HashMap>) rows) {
            // Map keys become JSON field names; Gson ignores columns that have no matching field.
            String json = TaskerExtensions.toJson(row);
            contacts.add(GsonHolder.get().fromJson(json, ContactData.class));
        }
        // LinkedHashMap keeps mime types in order of first appearance, so the groups follow the
        // query's row order.
        Map byMimeType = new LinkedHashMap<>();
        for (Object contact : (List) contacts) {
            String mimeType = ((ContactData) contact).getMimeType();
            Object group = byMimeType.get(mimeType);
            if (group == null) {
                group = new ArrayList<>();
                byMimeType.put(mimeType, group);
            }
            ((List) group).add(contact);
        }
        Collection groups = new ArrayList<>(byMimeType.size());
        for (Map.Entry entry : (Set<Map.Entry>) byMimeType.entrySet()) {
            String key = (String) entry.getKey();
            ContactData data;
            ActivityInfo app;
            ContactGroup group;
            // Only the first row of each bucket is resolved to an app, once per mime type. A null
            // mime type or no matching activity marks the bucket null.
            if (key != null && (data = (ContactData) CollectionsKt.getOrNull((List) entry.getValue(), 0)) != null
                    && (app = data.getApp(context)) != null) {
                group = new ContactGroup(key, app, new ContactDatas((List) entry.getValue()));
            } else {
                group = null;
            }
            groups.add(group);
        }
        // Drops the null placeholders, so the result holds only groups that have an app.
        return CollectionsKt.filterNotNull((Iterable) groups);
    }

    /**
     * The mime type is bound as a selection argument; no matching rows gives an empty list.
     */
    public static final List<ContactData> getContactsByMimeType(Context context, String mimetype) {
        Iterable rows = (Iterable) ContextUtils.query(context, getContactsUri(), "mimetype = ?", new String[]{mimetype},
                getProjection());
        Collection contacts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (HashMap row : (Iterable<HashMap>) rows) {
            String json = TaskerExtensions.toJson(row);
            contacts.add(GsonHolder.get().fromJson(json, ContactData.class));
        }
        return (List) contacts;
    }

    /**
     * queryContext runs the provider query, and context resolves the activity. An empty mimetype
     * skips the query and returns null, while a null mimetype throws at length().
     */
    public static final ActivityInfo getAppForMimeType(Context queryContext, Context context, String mimetype) {
        ActivityInfo info = null;
        if (mimetype.length() != 0) {
            Iterable rows = (Iterable) ContextUtils.query(queryContext, getContactsUri(), "mimetype = ?",
                    new String[]{mimetype}, getProjection());
            Collection contacts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (HashMap row : (Iterable<HashMap>) rows) {
                String json = TaskerExtensions.toJson(row);
                contacts.add(GsonHolder.get().fromJson(json, ContactData.class));
            }
            ContactData data = (ContactData) CollectionsKt.getOrNull((List) contacts, 0);
            if (data != null) {
                info = data.getApp(context);
            }
        }
        return info;
    }

    /**
     * Null selection and projection read every row and column at lookupUri; no rows gives null
     * from firstOrNull.
     */
    public static final ContactData getContactData(Context context, Uri lookupUri) {
        Iterable rows = (Iterable) ContextUtils.query(context, lookupUri, (String) null, (String[]) null,
                (String[]) null);
        Collection contacts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (HashMap row : (Iterable<HashMap>) rows) {
            String json = TaskerExtensions.toJson(row);
            contacts.add(GsonHolder.get().fromJson(json, ContactData.class));
        }
        return (ContactData) CollectionsKt.firstOrNull((List) contacts);
    }
}
