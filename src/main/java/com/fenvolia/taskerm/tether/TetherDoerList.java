/*
 * Holds tether doers in order and tries them one by one until a doer returns instead of throwing.
 * Each throwable is reported through the debugger before the next doer is tried. The search ends
 * early with an explanatory MessageError when a SecurityException in the cause chain mentions
 * TETHER_PRIVILEGED. It ends with a generic unsupported message when the list is empty or every
 * doer fails. The overridden list methods only check the argument's type before delegating to
 * ArrayList.
 */
package com.fenvolia.taskerm.tether;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.ixletro.android.taskerm.R;

final class TetherDoerList extends ArrayList<TetherDoer> {
    /**
     * Receives one diagnostic line for each doer that throws. It is not called at all if the first
     * doer returns.
     */
    private final kotlin.jvm.functions.Function1<String, kotlin.Unit> debugger;

    public TetherDoerList(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger, TetherDoer... doers) {
        // The varargs are copied into a new mutable list, which becomes the initial contents.
        super((Collection) kotlin.collections.ArraysKt.toMutableList(doers));
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(debugger, "debugger");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(doers, "doers");
        this.debugger = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) debugger;
    }

    public final Result runUntilSuccess() {
        for (TetherDoer tetherDoer : this) {
            try {
                // The first doer whose tether returns ends the search, whether its Result is
                // success or an error message. Only a thrown exception moves on to the next doer.
                return tetherDoer.tether();
            } catch (Throwable throwable) {
                this.debugger.invoke("Couldn't do with " + tetherDoer.getClass() + ": " + throwable.getMessage());
                // Scans the throwables from getCauseChain in order and keeps the first
                // SecurityException. If none appears, found stays null.
                Iterator it = ThrowableUtils.getCauseChain(throwable).iterator();
                Object found = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (next instanceof SecurityException) {
                        found = next;
                        break;
                    }
                }
                Throwable securityException = (Throwable) found;
                // The privileged message is returned only when a SecurityException was found and
                // its toString contains TETHER_PRIVILEGED, matched case-sensitively because of the
                // false argument. Otherwise the loop goes on to the next doer.
                if (!(securityException == null || !kotlin.text.StringsKt.contains((CharSequence) securityException.toString(), (CharSequence) "TETHER_PRIVILEGED", false))) {
                    return new MessageError("Unfortunately your device is blocking you from using this function.\n\nThe only way to use it is if you have a rooted device and by making Tasker a system app: \n\n" + TaskerExtensions.getFormattedString(R.string.hint_make_tasker_system_app, tetherDoer.getContext(), new Object[0]));
                }
            }
        }
        // Reached when the list is empty, or when every doer threw without the privileged
        // SecurityException.
        return new MessageError("Device doesn't support Wifi Tether");
    }

    @Override
    public final boolean contains(Object obj) {
        // Arguments that are not doers, including null, return false without consulting the
        // backing list.
        if (!(obj instanceof TetherDoer)) {
            return false;
        }
        return containsDoer((TetherDoer) obj);
    }

    public boolean containsDoer(TetherDoer tetherDoer) {
        return super.contains(tetherDoer);
    }

    @Override
    public final int size() {
        return countDoers();
    }

    public int countDoers() {
        return super.size();
    }

    @Override
    public final int indexOf(Object obj) {
        // Returns -1, ArrayList's not-found value, for null or for objects of another type.
        if (!(obj instanceof TetherDoer)) {
            return -1;
        }
        return indexOfDoer((TetherDoer) obj);
    }

    public int indexOfDoer(TetherDoer tetherDoer) {
        return super.indexOf(tetherDoer);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof TetherDoer)) {
            return -1;
        }
        return lastIndexOfDoer((TetherDoer) obj);
    }

    public int lastIndexOfDoer(TetherDoer tetherDoer) {
        return super.lastIndexOf(tetherDoer);
    }

    @Override
    public final boolean remove(Object obj) {
        // Non-doer arguments are never removed and report false.
        if (!(obj instanceof TetherDoer)) {
            return false;
        }
        return removeDoer((TetherDoer) obj);
    }

    public boolean removeDoer(TetherDoer tetherDoer) {
        return super.remove(tetherDoer);
    }
}
