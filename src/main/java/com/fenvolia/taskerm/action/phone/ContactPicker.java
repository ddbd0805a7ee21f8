package com.fenvolia.taskerm.action.phone;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.contacts.ContactData;
import com.fenvolia.taskerm.contacts.ContactGroup;
import com.fenvolia.taskerm.contacts.ContactQueries;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TextUtils2;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.ThemeUtils;

public final class ContactPicker {
    public static final Single<String> pickMimeType(final Activity activity, final String contactName) {
        return pickContactApp(activity, contactName);
    }

    public static final boolean isWhatsAppProfile(String mimetype) {
        return matchesWhatsAppProfile(mimetype);
    }

    private static final boolean matchesWhatsAppProfile(String str) {
        // Exact comparison: only this full mime string counts as the WhatsApp profile app, and
        // null never matches.
        return Intrinsics.areEqual((Object) str, (Object) "vnd.android.cursor.item/vnd.com.whatsapp.profile");
    }

    /**
     * Runs under a progress dialog; the loader blocks on the list dialog and on the permission
     * request, so it must not run on the main thread.
     */
    private static final Single<String> pickContactApp(final Activity activity, final String contactName) {
        final class ContactAppLoader extends Lambda<String> implements Function0<String> {
            public final String loadContactApps() {
                List list = ContactQueries.getContactGroups((Context) activity);
                // With a null or empty name every contact app is offered. Otherwise a group is
                // kept when any of its contacts has exactly that name, compared case-sensitively.
                if (!(contactName == null || contactName.length() == 0)) {
                    // Keep only the apps that hold a contact with the given name
                    List destination = new ArrayList();

                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        Object findFirst;

                        Iterator iterator2 = ((ContactGroup) element).getContacts().iterator();
                        while (true) {
                            if (iterator2.hasNext()) {
                                findFirst = iterator2.next();
                                if (Intrinsics.areEqual((Object) ((ContactData) findFirst).getName(), (Object) contactName)) {
                                    break;
                                }
                            } else {
                                findFirst = null;
                                break;
                            }
                        }

                        boolean given = (findFirst != null);
                        if (given) {
                            destination.add(element);
                        }
                    }

                    list = (List) destination;
                }
                Function1<ContactGroup, DialogItem> labelFormatter = new ContactLabelFormatter();
                ItemListDialog builder = new ItemListDialog(activity, R.string.an_contact_via_app,
                        list, false, labelFormatter, null, null,
                        Boolean.valueOf(true), null,
                        Integer.valueOf(ThemeUtils.getDialogTheme((Context) activity)),
                        null, null, null, null,
                        null, 32104, null);
                // A dismissed dialog gives a null value and fails the pick with "No app Selected".
                ContactGroup contactGroup = (ContactGroup) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(builder).blockingGet()).getValue();
                if (contactGroup == null) {
                    throw new RuntimeException("No app Selected");
                }

                String permission = contactGroup.getActivityInfo().permission;
                Result permissionResult = null;
                // When the chosen app's activity declares no permission, the pick counts as
                // granted.
                if (permission != null) {
                    permissionResult = (Result)
                            (new PermissionRequester((Context) activity, 241, (Collection) CollectionsKt.listOf(permission)))
                                    .requestAllPermissions(activity).blockingGet();
                }
                if (permissionResult == null) {
                    permissionResult = new SuccessResult();
                }

                if (!permissionResult.isSuccess()) {
                    throw new RuntimeException("Permissions denied");
                }

                return contactGroup.getMimeType();
            }

            ContactAppLoader() {
                super(0);
            }

            @Override
            public String invoke() {
                return this.loadContactApps();
            }

            private final class ContactLabelFormatter extends Lambda implements Function1 {
                public final DialogItem formatLabel(ContactGroup it) {
                    // Label such as "AppName (vnd.com.x.profile)": the app label followed by the
                    // mime type with the common cursor item prefix removed.
                    return new DialogItem(
                            new StringBuilder().append(it.getActivityInfo().loadLabel(activity.getPackageManager()))
                                    .append(" (")
                                    .append(TextUtils2.removePrefix(it.getMimeType(), "vnd.android.cursor.item/"))
                                    .append(')').toString(), null, false, 6, null);
                }

                ContactLabelFormatter() {
                    super(1);
                }

                @Override
                public Object invoke(Object obj) {
                    return formatLabel((ContactGroup) obj);
                }
            }
        }

        return ProgressDialogController.Companion.create((Context) activity, R.string.getting_apps, new ContactAppLoader());
    }
}
