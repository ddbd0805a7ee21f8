/*
 * Base for a configurable element described by a spec: its type code is the spec's resource id,
 * and subclasses supply createInput, the label and an edit helper. The input's class and a map
 * from argument index to help resource are built lazily on first use, the map by reflecting over
 * InputOutputArg-annotated properties. getInput creates a fresh input and fills each annotated
 * property from the host's arguments through populateOutputs, which calls getArg to pick a reader
 * by the property's type. Permissions, icon, enabled state and condition checks are hooks that
 * subclasses may override.
 */
package com.fenvolia.taskerm.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.util.App;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.BoundPropertyAccessor;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.PropertyAccessor;
import com.fenvolia.taskerm.util.ReflectionHelper;
import com.fenvolia.taskerm.util.TaskerExtensions;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputs;
import com.fenvolia.taskerm.inputoutput.ToggleMode;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.ActionCondition;
import net.ixletro.android.taskerm.BooleanValue;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.HelpArgTable;
import net.ixletro.android.taskerm.IntParam;
import net.ixletro.android.taskerm.TaskerVariables;

import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ResultCallback;

abstract public class Configurable<TInput, THelperEdit extends ActionArgsHelper<THasArguments, TInput, THasArgumentsEdit>, THasArgumentsEdit extends HasArgsEdit & ResultCallback, THasArguments extends ElementHost, TSpec extends HelpArgTable> {
    private final TSpec spec;
    /**
     * Holds the runtime class of one createInput result, made only on the first getInputClass
     * call.
     */
    private final Lazy inputClass;
    private final Lazy helpResIds;

    public Configurable(TSpec spec) {
        this.spec = spec;
        // Deferred in a lazy block because, while this constructor runs, a subclass's own fields
        // are not yet set, so createInput may not be ready.
        inputClass = LazyKt.lazy(() -> {
            return (Class<? extends TInput>) createInput().getClass();
        });
        // maps each annotated input argument index to its help text resource, skipping arguments without one
        helpResIds = LazyKt.lazy(() -> {
            HashMap<Integer, Integer> hashMap = new HashMap<>();
            Iterable<PropertyAccessor> args = (Iterable) ReflectionHelper.getAnnotatedProperties(getInputClass(), InputOutputArg.class);
            for (PropertyAccessor<InputOutputArg> arg : args) {
                InputOutputArg inputOutputArg = arg.getAnnotation();
                int argHelpResId = inputOutputArg.getHelpResId();
                if (argHelpResId == 0) continue;
                // If two arguments share an index, the one read later overwrites the earlier
                // entry.
                hashMap.put(inputOutputArg.getIndex(), argHelpResId);
            }
            return hashMap;
        });
        // ConfigurableMap keys entries by this code, so two configurables whose specs share a
        // resource id replace each other there.
        typeCode = this.spec.getResId();
    }

    public final TSpec getSpec() {
        return spec;
    }

    public final boolean hasPermissions(Context context, String[] permissions, TInput input) {
        // True when the permissions this input needs include every entry of permissions.
        return TaskerExtensions.containsAll(getPermissions(context, input), permissions);
    }

    /**
     * The base asks for none; isAllowed treats the null result as allowed.
     */
    public String[] getPermissions(Context context, TInput input) {
        return null;
    }

    /**
     * The permissions that a fresh, unconfigured input needs.
     */
    public final String[] getPermissions(Context context) {
        return getPermissions(context, createInput());
    }
    abstract public THelperEdit getHelper(THasArgumentsEdit hasArgsEdit);

    private Integer titleResId;

    public Integer getTitleResId() {
        return titleResId;
    }

    private Integer descriptionResId;

    public Integer getDescriptionResId() {
        return descriptionResId;
    }

    public Integer getIconResId(Resources res, int defaultResId, THasArguments hasArguments) {
        return null;
    }

    private final int typeCode;

    final public int getTypeCode() {
        return typeCode;
    }

    /**
     * Falls back to "???" so callers never get a null name.
     */
    public final String getDisplayName() {
        String label = getLabel();
        if (label==null) return "???";
        return label;
    }

    abstract public TInput createInput();

    /**
     * Null when no annotated argument has this index or its help id was 0.
     */
    public final Integer getHelpResId(int propertyIndex) {
        return getHelpResIds().get(propertyIndex);
    }

    public final boolean hasHelpResId(int propertyIndex) {
        return getHelpResId(propertyIndex)!=null;
    }

    public final boolean isAllowed(Context context, TInput input) {
        String [] permissions = getPermissions(context, input);
        if (permissions==null) return true;
        // The requester, built with request code 0, is only asked whether any of these permissions
        // still needs requesting.
        return new PermissionRequester(context,0, permissions).hasNoPermissionsToRequest();
    }

    abstract protected String getLabel();

    final public String toVariableName(String name) {
        // For example "battery" becomes "%battery".
        return "%" + name;
    }

    final protected TInput getInput(THasArguments hasArguments, Context context) {
        TInput input = createInput();
        // No variables bundle is passed, so integer arguments resolve without one.
        populateOutputs(input, context, hasArguments, null);
        return input;
    }

    final public Class<? extends TInput> getInputClass() {
        return (Class<? extends TInput>) inputClass.getValue();
    }

    final public HashMap<Integer, Integer> getHelpResIds() {
        return (HashMap<Integer, Integer>) helpResIds.getValue();
    }

    // fills each annotated property of the input from the matching argument
    final protected void populateOutputs(TInput input, Context context, THasArguments hasArguments, Bundle taskerVarsBundle) {
        // The lambda returns the value for each property; forEachArg applies it.
        InputOutputs.forEachArg(input, (BoundPropertyAccessor<? extends TInput, InputOutputArg> property)->{
            Class<?> type = property.getPropertyType();
            InputOutputArg annotation = property.getAnnotation();
            final int argIndex = annotation.getIndex();
            Object valueToSet;
            // A property whose current value is a Class object keeps that value instead of reading
            // an argument.
            boolean alreadyValue  = property.getValue() instanceof Class;
            if (alreadyValue) {
                valueToSet  = property.getValue();
            } else if (type.equals(ToggleMode.class)) {
                BooleanValue boolArg = hasArguments.getBoolArg(argIndex);
                // ToggleMode is stored as a boolean argument; its int value is the enum's index.
                valueToSet = TaskerExtensions.enumFromIndex(boolArg.getIntValue(), ToggleMode.class);
            } else {
                 // The annotation's type flag becomes isDirect: true reads the text raw, false
                 // resolves variables in it.
                 valueToSet = getArg(context, hasArguments, argIndex, type, taskerVarsBundle, annotation.getType());
            }
            return valueToSet;
        });
    }

    /**
     * Readers are chosen in this order: enums from an int argument by index, String, AppBasic, int
     * or Integer, long or Long, Boolean; any other type yields null. For a long, text "42" gives
     * 42L, while "abc" or empty text gives null.
     */
    final public <T> T getArg(Context context, THasArguments hasArguments, int index, Class<T> clzz, Bundle taskerVarsBundle, boolean isDirect) {
        if (clzz.isEnum()) {
            IntParam intArg = hasArguments.getIntArg(index);
            return (T)TaskerExtensions.enumFromIndex(intArg.getValue(), clzz);
        }
        String string = null;
        // Built before the type checks; only the String, AppBasic and long branches call it.
        StringArgument stringArgument = new StringArgument(isDirect, hasArguments, index, context);
        if (clzz.equals(String.class)) {
            string = stringArgument.resolveString();
            return (T) string;
        }
        else if (clzz.equals(AppBasic.class)) {
            string = stringArgument.resolveString();
            if (string == null) return null;
            return (T)App.get(context, string);
        } else if (clzz.equals(int.class) || clzz.equals(Integer.class)) {
            // Integers resolve through the IntParam with the variables bundle, which getInput
            // passes as null.
            return (T)(Integer)hasArguments.getIntArg(index).resolveValue(context, taskerVarsBundle);
        } else if (clzz.equals(long.class) || clzz.equals(Long.class)) {
            string = stringArgument.resolveString();
            if (string==null) return null;
            return (T)StringsKt.toLongOrNull(string);
        } else if (clzz.equals(Boolean.class)) {
            BooleanValue boolArg = hasArguments.getBoolArg(index);
            return (T)(Boolean)boolArg.isTrue();
        }

        return null;
    }

    public final boolean isConfigured(THasArgumentsEdit hasArgsEdit) {
        // A fresh helper is made on each call; configured means the helper reports outputs.
        THelperEdit helperEdit = getHelper(hasArgsEdit);
        return helperEdit.hasOutputs();
    }

    public boolean hasStateVarCheck() {
        return false;
    }

    /**
     * The app version that brought this element in; null for one that was always there.
     */
    public Integer getVersionCode() {
        return null;
    }

    /**
     * The lowest Android API level this element works on; null when any level will do.
     */
    public Integer getMinApi() {
        return null;
    }

    public boolean isDefaultValid() {
        return true;
    }

    // Reads a string argument, replacing variables unless it is direct; an empty value counts as unset.
    final static class StringArgument extends Lambda implements Function0 {
        final boolean isDirect;
        final ElementHost hasArguments;
        final int argIndex;
        final Context context;

        StringArgument(boolean isDirect, ElementHost hasArguments, int argIndex, Context context) {
            // Arity 0, matching Function0, whose invoke takes no arguments.
            super(0);
            this.isDirect = isDirect;
            this.hasArguments = hasArguments;
            this.argIndex = argIndex;
            this.context = context;
        }

        public Object invoke() {
            return this.resolveString();
        }

        public final String resolveString() {
            String value;
            if (this.isDirect) {
                value = this.hasArguments.getStringArg(this.argIndex).getText();
            } else {
                // Non-direct text goes through TaskerVariables.getValue so variable references are
                // replaced before the emptiness check.
                value = TaskerVariables.getValue(this.context, this.hasArguments.getStringArg(this.argIndex).getText());
            }

            if (value != null && value.length() == 0) {
                return null;
            }

            return value;
        }
    }

    /**
     * Elements without a state variable check are always enabled. With one, the host's condition
     * decides; with no condition, isDefaultValid does, which is true in the base.
     */
    public final boolean isEnabled(Context context, THasArguments hasArguments, Bundle taskerVars) {
        if (!hasStateVarCheck()) return true;
        ActionCondition condition = hasArguments.getCondition();
        if (condition != null) {
            return condition.evaluate(context, true, null, taskerVars, "stateVarValEasy");
        }
        return this.isDefaultValid();
    }

    public boolean isArgEnabled(int index) {
        return true;
    }
}
