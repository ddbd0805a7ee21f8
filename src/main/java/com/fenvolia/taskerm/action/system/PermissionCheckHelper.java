/*
 * Edit helper for the ask-permissions action that fills one argument by choosing from a list of
 * permissions. subscribeAction merges ManifestPermissions.KNOWN_PERMS with
 * PermissionRequester.SPECIAL_PERMISSIONS and wraps each id in a PermissionItem bound to the edit
 * activity. It then hands the list to appendValueFromSelect with the argument's index, the current
 * permissions string and the separator from PermissionsInputKt.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;

import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.LabelProvider;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.util.PermissionDialogsKt;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ManifestPermissions;
import net.ixletro.android.taskerm.R;

public final class PermissionCheckHelper extends ActionEditBase<PermissionsInput> {
        @Override
        public boolean containsActionId(int i) {
            return true;
        }

        // Offers the known manifest permissions plus the special ones for selection.
        @Override
        public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> argsHelper, PermissionsInput input2) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(args, "args");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(argsHelper, "helperActivityActionEdit");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input2, "input");
            String[] strArr = ManifestPermissions.KNOWN_PERMS;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr, "ManifestPermissions.KNOWN_PERMS");
            // Copies the known permissions into a mutable list so the special ones can be
            // appended; the offered order is known permissions first, then special ones.
            List arrayList = kotlin.collections.ArraysKt.toMutableList(strArr);
            kotlin.collections.CollectionsKt.addAll((Collection) arrayList, PermissionRequester.SPECIAL_PERMISSIONS);
            Iterable<String> iterable = arrayList;
            int defaultSize = 10;
            // collectionSizeOrDefault takes the list's own size as the capacity and falls back to
            // 10 only for an Iterable that is not a Collection.
            Collection arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, defaultSize));
            for (String str2 : iterable) {
                // The edit screen is cast to Context so each item can build its readable label
                // later.
                arrayList2.add(new PermissionItem((Context) getActionEdit(), str2));
            }
            // The current value and the separator both come from the PermissionsInput side, so the
            // selection is read and written with the same separator the input uses; the trailing
            // true, null, null go to the base class as given.
            appendValueFromSelect((List) arrayList2, (int) R.string.dt_permission, args.getIndex(), argsHelper, input2.getPermissionsString(), PermissionsInputKt.getPermissionsSeparator(), true, null, null);
        }

        public PermissionCheckHelper(ActionEdit actionEdit, AskPermissionsAction actionBase) {
            super(actionEdit, actionBase);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionBase, "actionBase");
        }

        /**
         * Selection entry pairing a permission id with a Context: getLabel returns the raw id,
         * while toString returns the text from PermissionDialogsKt.getPermissionLabel, so the two
         * can differ.
         */
        private static final class PermissionItem implements LabelProvider {
            private final Context context;
            private final String permissionId;

            @Override
            public String getLabel() {
                return this.permissionId;
            }

            public PermissionItem(Context context, String str) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "id");
                this.context = context;
                this.permissionId = str;
            }

            @Override
            public String toString() {
                return PermissionDialogsKt.getPermissionLabel(getLabel(), this.context);
            }
        }

}
