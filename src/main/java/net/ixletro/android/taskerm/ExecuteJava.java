/*
 * Runs the Java actions with ExtrasFormatter's reflection engine. Java Function resolves the
 * target class or object, looks up the function's parameter classes, converts each parameter
 * argument to its class and then calls a constructor or a method. The result is stored under
 * argument 0's name. Objects stored by a running task live in a VariableStore kept per execution
 * in a shared WeakHashMap. Java Object deletes objects from that store, or from the global one
 * when ExtrasFormatter.storeFor picks it for the name.
 */
package net.ixletro.android.taskerm;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The built-in actions of the Java category, for ExecuteService, through ExtrasFormatter's
 * reflection engine. Java Function calls the function of its signature ("name {Return} (Params)")
 * on a class (static, or its constructor by "new" or the class name) or on a stored object, with
 * the parameters' values, and stores what it returns under the name of argument 0: a %variable, or
 * an object kept for later actions (all lower case: the task's own, else global). Java Object
 * deletes the objects whose names match. A failure goes to %errmsg and the action's error text.
 */
final class ExecuteJava {

    private static final String TAG = "EJava";
    /**
     * Parameter values start at action argument 3, and at most 7 are taken, so arguments 3 to 9.
     */
    private static final int FIRST_PARAM = 3, MAX_PARAMS = 7;
    /** Each running task's local objects. */
    private static final Map<ExecuteService.Execution, VariableStore> localObjects = new WeakHashMap<>();

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;
    private final VariableStore local;

    ExecuteJava(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
        synchronized (localObjects) {
            VariableStore s = localObjects.get(e);
            // Get-or-create, so all Java actions of one execution share the same local objects.
            if (s == null) localObjects.put(e, s = new VariableStore());
            local = s;
        }
        ExtrasFormatter.initShortcuts(service);
    }

    Action.ActionResult run() {
        if (action.getCode() == 664) return runFunction();
        if (action.getCode() == 665) return runObject();
        return fail("no runner for this action");
    }

    /** Java Function: the function named in argument 2 on the class or object of argument 1. */
    private Action.ActionResult runFunction() {
        String[] sig = ExtrasFormatter.splitFirstWord(ExecuteService.getArgument(service, 2, action, e.vars));
        if (sig == null) return fail("no function signature");
        Class<?>[] paramClasses = ExtrasFormatter.paramClasses(sig[1]);
        // A signature with more parameters than MAX_PARAMS is refused, because its values would
        // run past the action's arguments.
        if (paramClasses == null || paramClasses.length > MAX_PARAMS) return fail("bad parameters: " + sig[1]);
        String targetSpec = raw(1);
        ExtrasFormatter.ResolveResult target = ExtrasFormatter.analyse(service, targetSpec,
                ExtrasFormatter.ResolveKind.Both, local, e.vars, null, null, TAG);
        // ResolveKind.Both accepts either a class name or a stored object, and both are reduced to
        // a class to look the function up on.
        Class<?> clazz = target.resolved ? target.initClass(TAG) : null;
        if (clazz == null) return fail("unknown class or object: " + targetSpec);
        Object[] values = new Object[paramClasses.length];
        for (int i = 0; i < values.length; i++)
            values[i] = ExtrasFormatter.analyse(service, raw(FIRST_PARAM + i), ExtrasFormatter.ResolveKind.Obj,
                    local, e.vars, paramClasses[i], null, TAG).object;
        String name = sig[0];
        Object result;
        Class<?> resultClass = clazz;
        try {
            // assign on an object just copies that object to the result name, with no reflective
            // call.
            if (name.equals("assign") && !target.isStatic) result = target.object;
            else if (target.isStatic && (name.equals("new") || clazz.getName().equals(ExtrasFormatter.absoluteClass(name, TAG))))
                result = clazz.isArray() ? Array.newInstance(clazz.getComponentType(), (Integer) values[0])
                        : clazz.getConstructor(paramClasses).newInstance(values);
            else {
                // getMethod only finds public methods, including inherited ones, that match the
                // exact parameter classes.
                Method m = clazz.getMethod(name, paramClasses);
                result = m.invoke(target.isStatic ? null : target.object, values);
                // A void method stores its null result typed as Void. For constructors and assign,
                // resultClass stays the target class.
                resultClass = m.getReturnType() == void.class ? Void.class : m.getReturnType();
            }
        } catch (InvocationTargetException ex) {
            // Reports the exception thrown inside the called function rather than the reflective
            // wrapper.
            return fail(name + ": " + ex.getCause());
        } catch (NoSuchMethodException ex) {
            return fail("no function " + name + " " + sig[1] + " in " + clazz.getName());
        } catch (Exception ex) {
            return fail(name + ": " + ex);
        }
        // Argument 0 is taken raw, so the engine itself decides whether the name is a variable or
        // a stored object.
        if (!ExtrasFormatter.storeJavaObject(service, raw(0), resultClass, result, local, e.vars))
            return fail("can't store the result in " + raw(0));
        return Action.ActionResult.OK;
    }

    /** Java Object: Delete, the objects whose names match argument 1. */
    private Action.ActionResult runObject() {
        String name = ExecuteService.getArgument(service, 1, action, e.vars);
        if (TextUtils.isEmpty(name)) return fail("no name");
        // Only the Delete choice changes anything. Any other choice ends OK with nothing done.
        if (ExtrasFormatter.actionForIndex(service.getIntParam(action, 0)) == ExtrasFormatter.StoreAction.Delete)
            ExtrasFormatter.storeFor(name, local).removeVariables(name);
        return Action.ActionResult.OK;
    }

    /** An argument as written: the engine replaces its variables itself. */
    private String raw(int index) {
        // Returns the text before variable replacement, which ExtrasFormatter performs with the
        // task's variables.
        return action.getStringArg(index).getValue();
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, action.getName() + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, action.getName());
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }
}
