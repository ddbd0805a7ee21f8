/*
 * A list of KeyboardFunction entries tied to a Context. The Object-typed contains, indexOf,
 * lastIndexOf and remove reject anything that isn't a KeyboardFunction, returning false or -1.
 * Otherwise they forward to the ArrayList behaviour through typed helpers, and size forwards
 * through count. findByPrettyName and findByFunctionName return the first entry whose name matches
 * exactly, or null, from the functions KeyboardCommandList gives for the stored context.
 */
package com.fenvolia.taskerm.keyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardFunctionList extends ArrayList<KeyboardFunction> {
    /**
     * Read only by the two finders.
     */
    private final Context context;

    public KeyboardFunctionList(Context context, KeyboardFunction... keyboardFunctionArr) {
        // The list starts with the given functions in argument order; duplicates are kept.
        super((Collection) kotlin.collections.ArraysKt.toList(keyboardFunctionArr));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(keyboardFunctionArr, "c");
        this.context = context;
    }

    public boolean containsFunction(KeyboardFunction keyboardFunction) {
        // KeyboardFunction doesn't override equals, so matching is by identity.
        return super.contains(keyboardFunction);
    }

    public int count() {
        return super.size();
    }

    public int indexOfFunction(KeyboardFunction keyboardFunction) {
        return super.indexOf(keyboardFunction);
    }

    public int lastIndexOfFunction(KeyboardFunction keyboardFunction) {
        return super.lastIndexOf(keyboardFunction);
    }

    public boolean removeFunction(KeyboardFunction keyboardFunction) {
        // Removes only the first occurrence.
        return super.remove(keyboardFunction);
    }

    @Override
    public final boolean contains(Object obj) {
        // instanceof is false for null, so contains(null) returns false.
        if (!(obj instanceof KeyboardFunction)) {
            return false;
        }
        return containsFunction((KeyboardFunction) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof KeyboardFunction)) {
            return -1;
        }
        return indexOfFunction((KeyboardFunction) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof KeyboardFunction)) {
            return -1;
        }
        return lastIndexOfFunction((KeyboardFunction) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof KeyboardFunction)) {
            return false;
        }
        return removeFunction((KeyboardFunction) obj);
    }

    @Override
    public final int size() {
        // count calls super.size(), not size(), so this forwarding doesn't recurse.
        return count();
    }

    public final KeyboardFunction findByPrettyName(String prettyName) {
        Object found;
        Intrinsics.checkNotNullParameter(prettyName, "prettyName");
        // Searches the complete function set for the context, not this list's items.
        Iterator it = ((Iterable) KeyboardCommandList.Companion.getCommandInfos(this.context)).iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            // The match is exact and case-sensitive, and the first matching entry wins when names
            // repeat.
            if (Intrinsics.areEqual((Object) ((KeyboardFunction) found).getPrettyName(), (Object) prettyName)) {
                break;
            }
        }
        return (KeyboardFunction) found;
    }

    public final KeyboardFunction findByFunctionName(String functionName) {
        Object found;
        Intrinsics.checkNotNullParameter(functionName, "functionName");
        Iterator it = ((Iterable) KeyboardCommandList.Companion.getCommandInfos(this.context)).iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            // Same search as findByPrettyName, matching the call name instead.
            if (Intrinsics.areEqual((Object) ((KeyboardFunction) found).getFunctionName(), (Object) functionName)) {
                break;
            }
        }
        return (KeyboardFunction) found;
    }
}
