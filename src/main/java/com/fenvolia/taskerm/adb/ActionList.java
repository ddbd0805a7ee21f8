/*
 * Holds the fixed set of built-in actions. The constructor fills the list with five actions, and
 * the companion exposes that list as a ShellListSource whose parse step ignores its input and
 * builds a fresh list. The Object overloads of contains, indexOf, lastIndexOf and remove check the
 * argument's type first. They forward only BaseAction arguments to the typed overloads, which call
 * ArrayList directly.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;

import android.app.Activity;

import com.fenvolia.taskerm.util.TaskerCommandInfo;
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl;

import kotlin.NotImplementedError;

import java.util.ArrayList;

public final class ActionList extends ArrayList<BaseAction> {
    public static final Companion Companion = new Companion();

    public boolean contains(BaseAction element) {
        return super.contains(element);
    }

    public int indexOf(BaseAction element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(BaseAction element) {
        return super.lastIndexOf(element);
    }

    public boolean remove(BaseAction element) {
        return super.remove(element);
    }

    /**
     * Anything that is not a BaseAction cannot be in this list, so false is returned without a
     * search; the same reasoning gives -1 or false in the three overrides below.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof BaseAction) {
            return contains((BaseAction) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof BaseAction) {
            return indexOf((BaseAction) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof BaseAction) {
            return lastIndexOf((BaseAction) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof BaseAction) {
            return remove((BaseAction) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return super.size();
    }

    /**
     * The add order sets the list order, so the screenshot action sits at index 0 and clearing app
     * data at index 4.
     */
    public ActionList() {
        add(new ScreenshotAction());
        add(new OverlayToggleAction());
        add(new EnableDisableApp());
        add(new ServiceCallAction());
        add(new ClearAppData());
    }

    public static final class Companion extends ShellListSource<ActionList> {
        @Override
        public TaskerCommandInfo getDescriptor() {
            return new TaskerCommandInfoImpl("Other");
        }

        @Override
        public Single<String> run(Activity activity, int code, String host, boolean isSandbox, boolean isBackground) {
            throw new NotImplementedError("An operation is not implemented: not implemented");
        }

        @Override
        public ActionList parse(String raw) {
            return new ActionList();
        }

        @Override
        protected String getCommand() {
            return "";
        }

        private Companion() {
        }
    }
}
