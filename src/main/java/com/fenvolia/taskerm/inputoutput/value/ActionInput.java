package com.fenvolia.taskerm.inputoutput.value;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.inputoutput.OutputCollector;
import com.fenvolia.taskerm.inputoutput.OutputFiller;
import com.fenvolia.taskerm.util.AppBasic;

import java.util.ArrayList;

import net.ixletro.android.taskerm.TaskerVariables;

/**
 * The output variables, with their values, that an event, state or action hands on to the tasks
 * it starts. The overrides accept only VariableOutput objects; anything else counts as absent,
 * giving false or -1.
 */
public final class ActionInput extends ArrayList<VariableOutput> {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The task variables for data's output getters (a non-null prefix replaces their class's
         * own) and for the outputs in actionInput, as "%name" entries of bundle, or of a new
         * Bundle when it is null. An array fills "%name1", "%name2" and so on.
         */
        public final Bundle toBundle(Context context, Object data, ActionInput actionInput, Bundle bundle, String prefix) {
            ActionInput outputs = new ActionInput();
            if (data != null) {
                OutputFiller.fill(outputs, context, data.getClass(), data, prefix);
            }
            if (actionInput != null) {
                outputs.addAll(actionInput);
            }
            Bundle result = bundle != null ? bundle : new Bundle();
            for (VariableOutput output : outputs) {
                String name = "%" + output.buildName();
                Object value = output.getValue();
                if (value == null) {
                    result.remove(name);
                } else if (output.isArray()) {
                    TaskerVariables.extractArrayValues("ActionInput", name, value, result);
                } else {
                    result.putString(name, value.toString());
                }
            }
            return result;
        }

        /**
         * Defaults overload: bit 8 leaves bundle null and bit 16 prefix null.
         */
        public static Bundle toBundle$default(Companion companion, Context context, Object data, ActionInput actionInput, Bundle bundle, String prefix, int mask, Object marker) {
            return companion.toBundle(context, data, actionInput, (mask & 8) != 0 ? null : bundle, (mask & 16) != 0 ? null : prefix);
        }
    }

    /**
     * An output added without an index gets its position here.
     */
    @Override
    public boolean add(VariableOutput output) {
        if (output.getIndex() < 0) {
            output.setIndex(size());
        }
        return super.add(output);
    }

    /**
     * Adds the values of obj's output getters; nothing for null.
     */
    public final void populate(Context context, Object obj) {
        if (obj != null) {
            OutputFiller.fill(this, context, obj.getClass(), obj);
        }
    }

    /**
     * Adds one app's output variables: the full details for an App, the basic ones for an AppBasic.
     */
    public final void addAppInfo(Context context, AppBasic app) {
        populate(context, app);
    }

    /**
     * Adds each app output variable as an array with one element per app, read through the first
     * app's class.
     */
    public final void addAppsInfo(Context context, AppBasic... apps) {
        Class<?> type = apps.length > 0 ? apps[0].getClass() : AppBasic.class;
        OutputFiller.fill(this, context, java.lang.reflect.Array.newInstance(type, 0).getClass(), apps);
    }

    public int count() {
        return super.size();
    }

    public boolean containsEntry(VariableOutput entry) {
        return super.contains(entry);
    }

    public int indexOfEntry(VariableOutput obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOfEntry(VariableOutput obj) {
        return super.lastIndexOf(obj);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof VariableOutput) {
            return containsEntry((VariableOutput) obj);
        }
        return false;
    }

    public boolean removeEntry(VariableOutput entry) {
        return super.remove(entry);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof VariableOutput) {
            return indexOfEntry((VariableOutput) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof VariableOutput) {
            return lastIndexOfEntry((VariableOutput) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof VariableOutput) {
            return removeEntry((VariableOutput) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Entries are copied in list order, and duplicate names are passed on as they are. An array
     * passes its values joined with commas.
     */
    public final void copyTo(OutputCollector<?> infos) {
        for (VariableOutput outputEntry : this) {
            infos.addValue(outputEntry.getName(), outputEntry.getValue() != null ? outputEntry.isArray() ? TextUtils.join(",", (Object[]) outputEntry.getValue()) : outputEntry.getValue().toString() : null);
        }
    }
}
