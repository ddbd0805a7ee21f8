/*
 * Builds the explanation of why an item needs a permission, chosen by the item's kind and code.
 * buildReason defines two helpers, one that makes a reason from a single string resource and one
 * that makes it from a label resource and a reason resource. It then picks one helper for the few
 * known codes. Any other code, and every Event item, gets a bare PermissionReason holding only the
 * context, the factory and the permission.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.ixletro.android.taskerm.R;

public final class PermissionReasonFactory {

    public final String getLabel() {
        // The kind's name getter turns the code into a display label.
        return (String) this.type.getNameGetter().invoke(this.code);
    }

    public final PermissionReason buildReason(Context context, String permission) {
        // Formats one resource, with no format arguments, into the reason text.
        Function1 oneResReason = (Function1) (new Function1() {
            public final PermissionReason invoke(int it) {
                return new PermissionReason(context, PermissionReasonFactory.this, permission, AndroidExtensionsKt.getFormattedString(it, context, new
                        Object[0]));
            }

            @Override
            public Object invoke(Object value) {
                // Bridge for the untyped Function1 call: it unboxes the argument and delegates.
                return this.invoke(((Number) value).intValue());
            }
        });
        // Formats both resources separately and passes them on as the label text and the reason
        // text.
        Function2 twoResReason = (Function2) (new Function2() {
            public final PermissionReason invoke(int label, int reason) {
                String labelText = AndroidExtensionsKt.getFormattedString(label, context, new Object[0]);
                String reasonText = AndroidExtensionsKt.getFormattedString(reason, context, new Object[0]);
                return new PermissionReason(context, PermissionReasonFactory.this, permission, labelText, reasonText);
            }

            @Override
            public Object invoke(Object first, Object second) {
                return this.invoke(((Number) first).intValue(), ((Number) second).intValue());
            }
        });
        PermissionReason reason = null;
        switch (this.type) {
            // Events never get specific text, so they fall through to the default below.
            case Event:
                reason = null;
                break;
            case State:
                // Codes not listed here leave reason null.
                switch (this.code) {
                    case 7:
                        reason = (PermissionReason) twoResReason.invoke(R.string.permission_reason_state_cell_near,
                                R.string.permission_reason_state_cell_near_reason);
                        break;
                    // Both codes share the same wifi texts.
                    case 160:
                    case 170:
                        reason = (PermissionReason) twoResReason.invoke(R.string.permission_reason_state_wifi,
                                R.string.permission_reason_state_wifi_reason);
                        break;
                }
                break;
            case Action:
                switch (this.code) {
                    case 90:
                        reason = (PermissionReason) oneResReason.invoke(R.string.permission_reason_action_make_call);
                        break;
                    case 910:
                        reason = (PermissionReason) oneResReason.invoke(R.string.permission_reason_action_call_log);
                        break;
                }
                break;
            // Reached only for a kind other than the three handled above, which raises
            // NoWhenBranchMatchedException.
            default:
                throw new NoWhenBranchMatchedException();
        }

        // items without a specific explanation get a reason with no texts
        return reason != null ? reason : new PermissionReason(context, this, permission);
    }

    private final int code;
    private final ItemKind type;

    public PermissionReasonFactory(int code, ItemKind type) {
        this.code = code;
        this.type = type;
    }
}
