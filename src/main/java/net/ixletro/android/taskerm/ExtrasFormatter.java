/*
 * Turns short text specs into reflection results and back. analyse resolves a spec into a
 * ResolveResult: a class name, a stored object reached through public fields, or a literal value.
 * The spec may carry a leading cast, variable references, array brackets or a trailing <template>.
 * collectCallables and collectFields list what such a result offers, signatureString and the
 * funcSig helpers write and read signatures of the form "{ret} (p1, p2)", and storeJavaObject
 * writes a returned value into a percent variable, a named object store, or one element of a
 * stored array. Class names move between simple and full form through the shortcuts map, which
 * initShortcuts must fill from the class list asset first; until then absoluteClass returns null
 * and shortcutFor leaves names unchanged. One set of empty collections, guarded by lock and
 * rebuilt after each takePooled, is used both to recognise and to supply list-typed values.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so objectStore, the shortcuts map and the collection pool are shared
 * by all callers in the process.
 */
public class ExtrasFormatter {
    // helpful constants - define up here for easier reference
    private static final String openCurly = String.valueOf('{');
    private static final String closeCurly = String.valueOf('}');
    private static final String openSquare = String.valueOf('[');
    private static final String closeSquare = String.valueOf(']');
    private static final String openParen = String.valueOf('(');
    private static final String closeParen = String.valueOf(')');

    /**
     * Reads "{} ()": empty return braces and an empty parameter list. splitFirstWord substitutes
     * it when nothing follows the first word, so funcSigReturn then yields the Void class name and
     * funcSigParams an empty array.
     */
    private static final String emptySigPart = openCurly + closeCurly + " ()";

    // global store for named java objects
    public static VariableStore objectStore = new VariableStore();

    /**
     * Has a single entry, as StoreAction has a single value.
     */
    private static final int[] deleteLabelIds = {R.string.ml_delete};
    /**
     * Maps a simple class name, the text after the last '$' or else after the last '.', to the
     * full name. initShortcuts fills it once, and the map also serves as its own lock.
     */
    private static HashMap<String, String> shortcuts = new HashMap<String, String>();

    /**
     * Null until ensurePools runs; then holds one empty ArrayList per boxTypes entry. It is
     * dropped whenever takePooled hands a list out, so a list once given out is not handed to a
     * later caller. Read it only while holding lock.
     */
    private static Collection<?>[] collectionPool = null;
    /**
     * primitiveFor, takePooled and templateClass all synchronize on this before touching
     * collectionPool.
     */
    private static final Object lock = new Object();
    /**
     * templateClass matches a full element class name against this array; primitiveFor returns the
     * entry at the index where a pool entry's class matched.
     */
    private static Class<?>[] boxTypes = {String.class, View.class, Bundle.class, Integer.class, Long.class,
            Double.class, Float.class}; // have to be in same order as collectionPool

    /**
     * Only takePooled calls this, under lock; the next ensurePools then builds fresh lists.
     */
    private static void clearPools() {
        collectionPool = null;
    }

    /**
     * Builds the pool lazily; the caller must hold lock, which every caller in this class does.
     */
    private static void ensurePools() {

        if (collectionPool == null) {
            collectionPool = new Collection<?>[]{
                    new ArrayList<String>(),
                    new ArrayList<View>(),
                    new ArrayList<Bundle>(),
                    new ArrayList<Integer>(),
                    new ArrayList<Long>(),
                    new ArrayList<Double>(),
                    new ArrayList<Float>()
            };
        }
    }

    // classes of the reserved objects, same order as reservedObjectNames()
    public static Class<?>[] reservedTypes() {
        // Index-aligned with reservedObjectNames.
        return new Class<?>[]{Context.class, Bitmap.class};
    }

    // define these in one place, names and values:
    public static String[] reservedObjectNames() {
        // analyse gives these two names their own objects instead of a store lookup and marks
        // results that use them as excluded. isValidObjectName rejects both, since they start
        // upper case.
        return new String[]{"CONTEXT", "IBUFFER"};
    }

    /**
     * actionForIndex maps a position to a value here, so Delete is index 0.
     */
    public enum StoreAction {
        Delete
    }

    /**
     * Cls only looks up a class, Obj only walks stored objects and parses literals, and Both tries
     * the class first and skips the object branch entirely once a class is found.
     */
    public enum ResolveKind {Obj, Cls, Both}

    /**
     * Filled by analyse; a fresh instance with every field at its default stands for a null spec
     * or the literal text "null".
     */
    public static class ResolveResult {
        /**
         * Holds the Class.getName() form, so an array reached through an object reads like "[I".
         * In the class branch the brackets are kept apart in arrayPart instead.
         */
        String className = null;
        Object object = null;
        /**
         * True when the spec named a class rather than an instance; collectCallables and
         * collectFields then list constructors and static members.
         */
        boolean isStatic = false;
        /**
         * Set for literals, quoted or fallback strings and parsed Uris.
         */
        boolean isConst = false;
        /**
         * True when the object name was found in a store, even when the stored value is null.
         */
        boolean fromStore = false;
        /**
         * The element class name from a trailing <...>, made absolute at the end of analyse.
         */
        String template = null;
        /**
         * The class branch puts only all-empty bracket groups such as "[][]" here; a cast can also
         * copy one in.
         */
        String arrayPart = null;
        /**
         * The spec after cast removal and variable expansion; in the class branch, also after
         * stripping empty brackets and the template and expanding a shortcut.
         */
        String partWithoutMods = null;
        /**
         * Set by copyAnalysis when a leading cast supplied the class.
         */
        boolean casted = false;
        /** analyse failed; a resolved result found a class; an excluded one names a reserved object. */
        boolean error = false, resolved = false, excluded = false;

        /**
         * Log form: arrayPart and the template appear attached to the class name.
         */
        @Override
        public String toString() {
            return "class: " + (className == null ? "???" : className) +
                    " " + (template == null ? "" : "<" + template + ">") +
                    (hasArrayPart() ? arrayPart : "") +
                    " obj: " + object +
                    " partWithoutMods: " + partWithoutMods +
                    " static: " + isStatic +
                    " const " + isConst +
                    " casted: " + casted;
        }

        public boolean hasArrayPart() {
            return arrayPart != null;
        }

        /**
         * An object's runtime class wins over className, so a stored String declared as Object
         * still reports String. Otherwise the name plus arrayPart goes through resolveClass:
         * "java.lang.String" with "[]" gives String[].class. Returns null when both are missing or
         * the lookup fails; callTag only labels the logs.
         */
        public Class<?> initClass(String callTag) {
            Logger.logInfo("JU", "initClass: " + this.toString());

            Class<?> resClass = null;

            if (object != null) {
                resClass = object.getClass();
                Logger.logInfo("JU", "initclass: " + callTag + ": use object class: " + resClass.getName());
            } else if (className == null) {
                Logger.logWarning("JU", "initClass: " + callTag + ": null: " + this.toString());
            } else {
                resClass = resolveClass(className + (hasArrayPart() ? arrayPart : ""));
                Logger.logInfo("JU", "initClass: " + callTag + ": init with array handling -> " + resClass);
            }

            return resClass;
        }

        /**
         * True only when there is an arrayPart and every bracket group in it is empty: "[][]"
         * gives true, "[2]" false, and no arrayPart gives false.
         */
        public boolean hasEmptyArrayIndices() {
            return hasArrayPart() ? allIndicesEmpty(arrayIndices(arrayPart)) : false;
        }
    }

    // return if the name is one of the ones used for "special" variables
    public static boolean isReservedName(String name) {
        return AppUtil.containsString(name, reservedObjectNames());
    }


    /**
     * Result of walkArrayPath: the component type after the last step and the element found there,
     * plus where that element lives.
     */
    public static class ArrayLocation {
        Class<?> type;
        Object value;

        // the array holding the value and the value's index in it, used when storing into an array element
        Object container = null;
        /**
         * Position of the element in container, or -1 when no element was read.
         */
        int index;
    }

    /**
     * Steps down one array dimension per bracket group. For an int[][] holding {{1,2},{3}} and
     * "[1][0]", the first step reads {3} at index 1 and the type becomes int[]. The second step
     * reads 3 at index 0 and the type becomes int, leaving container {3} and index 0, the slot
     * storeJavaObject writes. With a null object only the type descends, so names known only from
     * typeMap still get a class.
     */
    private static ArrayLocation walkArrayPath(Object object, Class<?> inClass, String arrayPart) {

        Object value = object;
        Class<?> type = inClass;
        Object container = null;
        int idx = -1;

        for (String s : arrayIndices(arrayPart)) {
            if (value != null) {
                try {
                    // Strips the brackets, so "[3]" gives 3. An empty "[]" fails to parse and,
                    // like an out-of-range index, makes value and container null while the type
                    // keeps descending.
                    int parsed = Integer.parseInt(s.substring(1, s.length() - 1));
                    Object element = Array.get(value, parsed);
                    container = value;
                    value = element;
                    idx = parsed;
                } catch (Exception ignored) { // index out of bounds, or number problems
                    value = null;
                    container = null;
                }
            } else {
                // Once the value is lost, no later step can name a container.
                container = null;
            }

            try {
                // For a non-array type this returns null rather than throwing. The next step's
                // call on that null then throws, which is caught here and clears everything, so
                // more brackets than dimensions ends with a null type.
                type = type.getComponentType();
            } catch (Exception e) {
                Logger.logException("JU", "analyseArray: " + s + ": ", e);
                value = null;
                type = null;
                container = null;
            }
        }

        ArrayLocation location = new ArrayLocation();
        location.type = type;
        location.value = value;
        location.container = container;
        location.index = idx;

        return location;
    }


    /**
     * Resolves spec in stages: a leading cast, variable handling, the class lookup, then the
     * object path or a literal, and last a String fallback. expectedClass guides literal parsing
     * and list conversion, and typeMap supplies classes for names whose object isn't stored.
     * Exceptions inside are caught and turned into a result with error set.
     */
    public static ResolveResult analyse(Context cx,
                                        String spec,
                                        ResolveKind resolveKind,
                                        VariableStore storeOverride,
                                        Bundle vars,
                                        Class<?> expectedClass,
                                        HashMap<String, String> typeMap, // class names of gathered objects, by object name
                                        String callerTag) {

        try {

            boolean resolveClass = resolveKind == ResolveKind.Cls || resolveKind == ResolveKind.Both;
            boolean resolveObject = resolveKind == ResolveKind.Obj || resolveKind == ResolveKind.Both;

            Logger.logInfo("JU", "analyse: " + callerTag + ": " + spec + " expected: " + expectedClass);

            final ResolveResult result = new ResolveResult();

            // A null spec yields the default result: not resolved and not an error.
            if (spec == null) return result; // null
            // Kept for the String fallback near the end, which uses the text before cast removal
            // and expansion.
            final String originalSpec = new String(spec);

            if (spec.equals("null")) return result; // still null

            ResolveResult operationResult = null; // cast
            {
                // A cast must open the spec: "(String) foo" splits into "foo" and "String", and
                // the cast type is then analysed on its own as a class.
                final String[] parts = splitCast(spec);
                final String castDesc = parts[1];
                if (castDesc != null) {
                    operationResult = analyse(cx, castDesc, ResolveKind.Cls, storeOverride, vars, null, typeMap, callerTag + "/cast");
                    // An unknown cast type ends the whole analysis with the default result rather
                    // than an error one.
                    if (operationResult == null || operationResult.className == null) {
                        Logger.logInfo("JU", callerTag + ": failed to analyse cast class " + castDesc + " in " + spec);
                        return result;
                    }
                    spec = parts[0];
                    // A caller's expectedClass takes precedence. Otherwise the cast class guides
                    // literal parsing below: a cast that resolves to Long makes "5" parse as a
                    // long.
                    if (expectedClass == null) {
                        expectedClass = operationResult.initClass("analyse");
                        Logger.logInfo("JU", "overrid expected class to " + expectedClass);
                    }
                }
            }


            // replace any variable reference with it's value
            String workSpec = spec;

            // Without a context, as objectSpecToString calls it, variable references stay
            // unexpanded.
            if (cx != null) {
                // With a known target type, a variable reference may first become an array, a
                // pooled list or a Uri. When that sets a class, expansion is skipped and workSpec
                // keeps the raw spec.
                if (expectedClass != null && TaskerVariables.containsVarRef(spec)) {
                    resolveInto(cx, result, spec, expectedClass, vars, callerTag);
                }

                if (result.className == null) {
                    workSpec = TaskerVariables.expandVars(cx, spec, false, vars);
                }
            }


            // Class branch; runs for Cls and Both.
            if (resolveClass) { // this branch just finds the class
                String arrayPart = null;
                {
                    String[] split = splitArrayIndex(workSpec);
                    if (split[1] != null) {
                        // Brackets are stripped only when every group is empty, as in "String[]";
                        // an indexed "arr[2]" stays in workSpec for the object branch.
                        if (allIndicesEmpty(arrayIndices(split[1]))) {
                            workSpec = split[0];
                            arrayPart = split[1];
                            result.arrayPart = arrayPart;
                        }
                    }
                }

                String template = null;
                {
                    // Only a template that ends the spec is taken: "ArrayList<String>" yields
                    // "String", and workSpec becomes "ArrayList".
                    template = extractTemplate(workSpec, false);
                    if (template != null) {
                        result.template = template;

                        // remove template from spec for the class lookup
                        workSpec = workSpec.replaceAll(angleWrap(template), "");
                    }
                }

                {
                    // Expands a simple name such as "Bundle" to its full name when the class list
                    // has it. A null return, which comes while shortcuts is empty, leaves workSpec
                    // as is.
                    String abs = absoluteClass(workSpec, callerTag + ": analyse");
                    if (abs != null) workSpec = abs;
                }

                // Skipped when resolveInto already produced a class from a variable.
                if (result.className == null) {
                    Class<?> clazz = Mirror.findClass(workSpec);
                    if (clazz != null) {
                        result.className = clazz.getName();
                        result.isStatic = true;
                    }
                }
            }


            if (resolveObject) {
                // The object path is walked only if no class was found and the spec has no
                // whitespace; a spec with spaces goes straight to parseLiteral below.
                if (result.className == null && workSpec.matches("^\\S+$")) { // no whitespace

                    // "a[1].b.c" splits into "a[1]", "b" and "c": the first part names the object
                    // and may carry indices, and the rest are public fields.
                    String[] parts = workSpec.split("\\.");
                    String objName;
                    String arrayPart;
                    {
                        String first = AppUtil.isEmptyArray(parts) ? workSpec : parts[0].trim();
                        String[] x = splitArrayIndex(first);
                        objName = x[0];
                        arrayPart = x[1];
                    }

                    Object obj = null;
                    Class<?> objClass = null;

                    // Local names look in storeOverride, others in the global objectStore; for a
                    // local name the store may be null.
                    final VariableStore store = storeFor(objName, storeOverride);
                    result.excluded = isReservedName(objName);

                    if (objName.equals("CONTEXT")) {
                        // CONTEXT resolves to the Activity itself when cx is one, and otherwise to
                        // the application context.
                        obj = cx instanceof Activity ? cx : cx.getApplicationContext();
                    } else if (objName.equals("IBUFFER")) {
                        obj = ExecuteService.getImageBuffer(false);
                    } else {
                        // A store hit wins over typeMap. A typeMap hit gives only a class, so the
                        // walk below tracks types without values.
                        if (store != null && store.hasVariable(objName)) {
                            obj = store.getVariable(objName);
                            result.fromStore = true;
                        } else if (typeMap != null && typeMap.containsKey(objName)) {
                            objClass = resolveClass(typeMap.get(objName));
                        }
                    }

                    // Whenever an object exists, its runtime class, not the typeMap entry, drives
                    // the field lookup.
                    if (obj != null) objClass = obj.getClass();

                    if (objClass != null && arrayPart != null) {
                        ArrayLocation loc = walkArrayPath(obj, objClass, arrayPart);
                        objClass = loc.type;
                        obj = loc.value;
                    }

                    // Each remaining part is a field on the current class; the walk stops as soon
                    // as the class becomes unknown.
                    for (int x = 1; x < parts.length; x++) {
                        if (objClass == null) break;

                        String partName = parts[x];

                        // "arr.length" on an int[3] gives class int and object 3, matching the
                        // pseudo field that collectFields lists.
                        if (objClass.isArray() && partName.equals("length")) {
                            objClass = int.class;
                            if (obj != null) obj = Array.getLength(obj);
                            continue;
                        }

                        {
                            String[] split = splitArrayIndex(partName);
                            partName = split[0];
                            arrayPart = split[1];
                        }

                        Field field;
                        try {
                            // getField finds only public fields, inherited ones included.
                            field = objClass.getField(partName);
                            field.setAccessible(true); // in case
                        } catch (NoSuchFieldException ignored) {
                            Logger.logInfo("JU", "analyse class: object class " + objClass + ": no field '" + partName + "'");
                            // An unknown field drops both class and object, leaving the spec
                            // unresolved unless parseLiteral below accepts the whole text.
                            objClass = null;
                            obj = null;
                            break;
                        }

                        if (field != null) {
                            if (obj != null) {
                                try {
                                    // With no object, as for typeMap-only names, only the field
                                    // type advances.
                                    obj = field.get(obj);
                                } catch (IllegalAccessException ignored) {
                                    Logger.logInfo("JU", "analyse class: field " + partName + ": illegal access exception");
                                    obj = null;
                                    break;
                                }
                            }
                            objClass = field.getType();


                            // Indices may follow any field, as in "a.items[2]".
                            if (arrayPart != null) {
                                ArrayLocation loc = walkArrayPath(obj, objClass, arrayPart);
                                objClass = loc.type;
                                obj = loc.value;
                            }

                        }
                    }

                    result.object = obj;

                    if (objClass != null) result.className = objClass.getName();
                }

                // Reached when nothing resolved. For example, "1.5" splits into "1" and "5", names
                // no stored object, and so is parsed here as a whole.
                if (result.className == null) {
                    parseLiteral(workSpec, expectedClass, result);
                }
            }

            // A cast's class, template and array part replace whatever was resolved, but the
            // object is kept. So a cast to Object reports Object while still holding the object's
            // value.
            copyAnalysis(operationResult, result);

            if (result.template != null) {
                result.template = absoluteClass(result.template, callerTag + ": analyseTemplate");
            }

            // Reached when nothing else set a value, for example when only the class was asked for
            // or the expanded text was empty. The raw original spec, cast and variable references
            // included, then becomes a constant String.
            if (String.class == expectedClass) {
                if (result.className == null && result.object == null) {
                    setStringValue(result, originalSpec);
                }
            }

            Logger.logInfo("JU", callerTag + ": analyse done: " + originalSpec + ": " + result.toString());

            result.partWithoutMods = workSpec;
            // resolved depends only on className, so a literal counts too: "5" gives className
            // "int".
            result.resolved = result.className != null;
            return result;

        } catch (Exception e) {
            Logger.logErrorException("JU", "analyse", e);
        }

        ResolveResult failed = new ResolveResult();
        failed.error = true;
        return failed;
    }

    /**
     * Does nothing without a cast; otherwise the cast's class description overwrites the result's
     * and marks it casted.
     */
    private static void copyAnalysis(ResolveResult outType, ResolveResult resultX) {
        if (outType != null) {
            resultX.className = outType.className;
            resultX.template = outType.template;
            resultX.arrayPart = outType.arrayPart;
            resultX.casted = true;
        }
    }

    /**
     * Arrays are split off first, then a trailing template, so "ArrayList<String>[]" gives base
     * "ArrayList", brackets "[]" and template "String". Returns null if the base class isn't
     * found.
     */
    public static Class<?> resolveClass(String spec) {
        String[] arrayParts = splitArrayIndex(spec); // { "java.lang.Blob", "[][]" }
        String[] templateParts = splitTemplate(arrayParts[0]);

        String baseClassName = absoluteClass(templateParts[0], "initWrapper");

        Class<?> clazz = Mirror.findClass(baseClassName);
        if (clazz == null) {
            Logger.logWarning("JU", "initClassWrapper: failed for " + baseClassName);
            return clazz;
        }

        if (arrayParts[1] != null) {
            // Only all-empty groups add dimensions; see arrayClassFor.
            clazz = arrayClassFor(clazz, arrayParts[1]);
        }

        // A template replaces the class outright with the pooled collection class for that element
        // type, or with null when the element type isn't in boxTypes. Any array dimensions added
        // above are not kept.
        if (templateParts[1] != null) {
            String templateClassName = absoluteClass(templateParts[1], "initWrapper2");
            clazz = templateClass(clazz, templateClassName);
        }

        return clazz;
    }

    /**
     * Adds one dimension per empty bracket group by building a zero-length array and taking its
     * class: int with "[][]" gives int[][]. Any non-empty group, such as "[3]", returns inClass
     * unchanged.
     */
    public static Class<?> arrayClassFor(Class<?> inClass, String arrayPart) {
        Class<?> outType = inClass;

        final String[] arrayClassNotation = arrayIndices(arrayPart);
        if (allIndicesEmpty(arrayClassNotation)) {
            for (String ignored : arrayClassNotation) {
                outType = java.lang.reflect.Array.newInstance(outType, 0).getClass();
            }
        } else {
            Logger.logWarning("JU", "classToArrayClass: non-empty array indices");
        }

        return outType;
    }

    /**
     * Fills four parallel lists with one entry per callable: name, return class, parameter classes
     * and modifiers, so an index describes the same callable in each list. Unresolved or instance
     * results first get an "assign" entry that takes nothing and returns the class, or Object. A
     * class with empty array brackets gets only "new" taking an int; other classes list their
     * public constructors, named by class and returning it, then static methods; instances list
     * non-static methods.
     */
    public static void collectCallables(Context cx, ResolveResult outType, List<String> funcNames, List<Class<?>> outOfMemory, List<List<Class<?>>> funcParams, List<Integer> modifiers, HashMap<String, String> typeMap) {
        Class<?> clazz = outType.initClass("list");
        if (outType == null || outType.className == null || !outType.isStatic) {
            funcNames.add("assign");
            if (clazz == null) clazz = Object.class;
            outOfMemory.add(clazz);
            funcParams.add(new ArrayList<Class<?>>());
            modifiers.add(Modifier.PUBLIC);
        }

        if (clazz != null) {
            if (outType.hasEmptyArrayIndices() && outType.isStatic) { // big assumption!! (that it's an array constructor)
                funcNames.add("new");
                outOfMemory.add(clazz);
                ArrayList<Class<?>> arrayCons = new ArrayList<Class<?>>();
                arrayCons.add(int.class);
                funcParams.add(arrayCons);
                modifiers.add(Modifier.PUBLIC);
            } else {
                if (outType.isStatic) {
                    Constructor<?>[] cons = clazz.getConstructors();
                    for (Constructor<?> c : cons) {
                        addEntry(funcNames, outOfMemory, funcParams, modifiers, c.getName(), clazz, c.getParameterTypes(), c.getModifiers());
                    }
                }

                // static vs not static
                Method[] methods = clazz.getMethods();
                // getMethods returns only public methods, inherited ones included.
                for (Method method : methods) {
                    int met = method.getModifiers();
                    // Static members only for a class spec, instance members only for an object.
                    if (Modifier.isStatic(met) == outType.isStatic) {
                        Class<?> outTypeX = method.getReturnType();
                        addEntry(funcNames, outOfMemory, funcParams, modifiers, method.getName(), outTypeX, method.getParameterTypes(), met);
                    }
                }
            }
        }
    }

    /**
     * Lists public fields, inherited included, whose static-ness matches the result. An array
     * instance also gets "length" as int, which analyse resolves through Array.getLength. The two
     * lists stay index-aligned.
     */
    public static void collectFields(Context cx, ResolveResult outType, List<String> fieldNames, List<Class<?>> fieldClasses) {
        Class<?> clazz = outType.initClass("listFields");
        if (clazz != null) {
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) == outType.isStatic) {
                    fieldNames.add(field.getName());
                    Class<?> f2 = field.getType();
                    fieldClasses.add(f2);
                }
            }

            if (clazz.isArray() && !outType.isStatic) {
                fieldNames.add("length");
                fieldClasses.add(int.class);
            }
        }
    }

    /**
     * Appends to each list that isn't null; the parameter types are copied into a fresh list for
     * each entry.
     */
    private static void addEntry(List<String> funcNames, List<Class<?>> outOfMemory, List<List<Class<?>>> funcParams, List<Integer> modifiers, String methodName, Class<?> o, Class<?>[] parameterTypes, int m) {
        if (funcNames != null) {
            funcNames.add(methodName);
        }

        if (outOfMemory != null) {
            outOfMemory.add(o);
        }

        if (funcParams != null) {
            List<Class<?>> params = new ArrayList<Class<?>>();
            for (Class<?> x : parameterTypes) params.add(x);
            funcParams.add(params);
        }

        if (modifiers != null) modifiers.add(m);
    }

    /**
     * Arrays use the canonical form "int[]" rather than getName's "[I", so shortcutFor can split
     * the brackets off.
     */
    public static String typeName(Class<?> c) {
        return c.isArray() ? c.getCanonicalName() : c.getName();
    }

    /**
     * Every group must be exactly "[]"; an empty array of groups counts as all empty.
     */
    public static boolean allIndicesEmpty(String[] arrayParts) {
        for (String cclass : arrayParts) {
            if (!cclass.equals(openSquare + closeSquare)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes "{ret<template>} (p1, p2)", using simple names where shortcuts knows them: a String
     * return with int and Bundle parameters gives "{String} (int, Bundle)". A void return leaves
     * the braces empty, which funcSigReturn reads back as Void, and a null outType omits the
     * braces entirely.
     */
    public static String signatureString(Class<?> outType, List<Class<?>> paramObjects, String template) {
        StringBuilder b = new StringBuilder();

        if (outType != null) {
            {
                final String retClassName = shortcutFor(typeName(outType));
                b.append(openCurly);
                if (!retClassName.equals("void")) {
                    b.append(retClassName);
                    if (template != null) b.append(angleWrap(template));
                }
                b.append(closeCurly).append(' ');
            }
        }

        b.append(openParen);
        if (paramObjects.size() > 0) {

            for (int x = 0; x < paramObjects.size(); x++) {
                Class<?> pc = paramObjects.get(x);
                if (x > 0) b.append(", ");
                b.append(shortcutFor(typeName(pc)));
            }
        }
        b.append(closeParen);

        return b.toString();
    }

    /**
     * A leading "(...)" goes to the first slot and the rest to the second: "(a, b) rest" gives "a,
     * b" and "rest". Without a leading paren, or with no closing one, the first slot is empty and
     * the second holds the whole trimmed text. Neither slot is null.
     */
    public static String[] splitSignature(String spec) {
        String[] parts = new String[2];

        if (spec.startsWith(openParen)) {
            int ei = spec.indexOf(')');
            if (ei == -1) {
                parts[1] = spec.trim();
            } else {
                parts[0] = spec.substring(1, ei).trim();
                if (spec.length() > ei) parts[1] = (spec.substring(ei + 1, spec.length())).trim();
            }
        } else {
            parts[1] = spec.trim();
        }

        if (parts[0] == null) parts[0] = "";
        if (parts[1] == null) parts[1] = "";

        return parts;
    }

    /**
     * A trailing lone "[" counts as no index: "abc[" gives "abc" and null. A spec starting with
     * "[" gives an empty name.
     */
    public static String[] splitArrayIndex(String spec) {
        // split class name at first [
        // return { "java.lang.Blob", "[][]" }
        final int index = spec.indexOf('[');
        return index == -1 ? new String[]{spec, null}
                : new String[]{spec.substring(0, index),
                (index < spec.length() - 1 ? spec.substring(index, spec.length()) : null)};
    }

    /**
     * Each group runs from a "[" to the next "]": "[1][2]" gives "[1]" and "[2]". An unclosed "["
     * returns the whole trimmed string as one group, which allIndicesEmpty then treats as
     * non-empty.
     */
    public static String[] arrayIndices(String str) {
        // { "[]", "[]" }
        List<String> list = null;

        str = str.trim();

        int startIndex = 0;
        while (true) {
            int li = str.indexOf('[', startIndex);
            if (li == -1) break; // no more brackets

            int ri = str.indexOf(']', li);
            if (ri == -1) {
                return new String[]{str}; // oops, unclosed opening bracket, return the lot
            } else {
                if (list == null) list = new LinkedList<String>();
                list.add(str.substring(li, ri + 1));
                // The search resumes at the "]", which can't match a "[", so the next group starts
                // after it.
                startIndex = ri;
            }
        }

        return AppUtil.toStringArray(list);
    }

    /**
     * The template must end the spec: "ArrayList<String>" gives "ArrayList" and "String", and
     * without a template the second slot is null. Pattern.quote makes the removal literal.
     */
    public static String[] splitTemplate(String spec) {
        String templateString = extractTemplate(spec, true);
        return templateString == null ? new String[]{spec, null}
                : new String[]{spec.replaceAll(Pattern.quote(templateString), ""),
                templateString.substring(1, templateString.length() - 1)};
    }

    /**
     * The cast must start the spec, optional whitespace aside: "(int) 5" gives "5" and "int". Only
     * the first occurrence is removed.
     */
    public static String[] splitCast(String spec) {
        String castString = extractParens(spec, true);
        return castString == null ? new String[]{spec, null}
                : new String[]{spec.replaceFirst(Pattern.quote(castString), "").trim(),
                castString.substring(1, castString.length() - 1).trim()};
    }

    /**
     * Matches start, then one or more characters other than end, then end, optionally pinned to
     * the beginning or the end of spec. The first end character closes the match, so nesting isn't
     * followed, and empty delimiters like "()" never match. Returns null without a match; with
     * wholeString false, the first and last matched characters are cut off and the rest is
     * trimmed.
     */
    public static String extractDelimited(String spec, String start, String end, boolean atStart, boolean atEnd, boolean wholeString) {
        final String regEx =
                (atStart ? "^\\s*" : "")
                        + Pattern.quote(start)
                        + "[^" + Pattern.quote(end) + "]+"
                        + Pattern.quote(end)
                        + (atEnd ? "\\s*$" : "");

        final Pattern pattern = Pattern.compile(regEx);
        final Matcher matcher = pattern.matcher(spec);

        String result = null;
        if (matcher.find()) {
            String res = matcher.group();
            result = wholeString ? matcher.group() : res.substring(1, matcher.group().length() - 1).trim();
        }

        return result;
    }

    /**
     * Only at the start, so the cast in "(int) x" matches but "f(x)" doesn't.
     */
    public static String extractParens(String spec, boolean wholeString) {
        return extractDelimited(spec, "(", ")", true, false, wholeString);
    }

    /**
     * Only at the end, so "List<String>" matches but "List<String> x" doesn't.
     */
    public static String extractTemplate(String spec, boolean wholeString) {
        return extractDelimited(spec, String.valueOf('<'), String.valueOf('>'), false, true, wholeString);
    }

    /**
     * isLocalName decides; a local name gets override even when it is null.
     */
    public static VariableStore storeFor(String varName, VariableStore override) {
        VariableStore store;
        if (TaskerVariables.isLocalName(varName)) {
            store = override;
        } else {
            store = objectStore;
        }

        return store;
    }

    /**
     * Builds the reference page address for a full class name, turning dots into path separators;
     * null gives the reference index.
     */
    public static String docUrl(String className) {
        String u;
        if (className == null) {
            u = "http://developer.android.com/reference/";
        } else {
            u = "http://developer.android.com/reference/" + className.replace('.', '/') + ".html";
        }

        return u;
    }

    /**
     * Appends a member anchor built from sig, whose first word is the method name and the rest the
     * parameter list. "getInt (int, Bundle)" gives anchor getInt(int, android.os.Bundle) when
     * Bundle is in the class list. Only parameters starting upper case are expanded, so primitives
     * stay as written.
     */
    public static String funcDocUrl(String className, String sig) {
        String u;
        if (className == null) {
            u = "http://developer.android.com/reference/";
        } else {
            u = "http://developer.android.com/reference/" + className.replace('.', '/') + ".html";

            {
                String[] parts = splitFirstWord(sig); // " (int, Bundle)"
                if (parts != null) {
                    String[] params = funcSigParams(parts[1], false);
                    for (int x = 0; x < params.length; x++) {
                        if (Character.isUpperCase(params[x].charAt(0))) {
                            params[x] = absoluteClass(params[x], "makeFuncRef");
                        }
                    }
                    u += "#" + parts[0] + "(" + AppUtil.joinStrings(params, ", ") + ")";
                }
            }
        }

        return u;
    }

    /**
     * All or nothing: null if the signature is malformed or any parameter class can't be found.
     * Otherwise it gives one class per name, in order, with simple names expanded first.
     */
    public static Class<?>[] paramClasses(String funcSig) {
        Class<?>[] paramClasses = null;

        String[] paramNames = funcSigParams(funcSig, true);

        if (paramNames != null) {
            paramClasses = new Class<?>[paramNames.length];
            for (int x = 0; x < paramNames.length; x++) {
                paramClasses[x] = resolveClass(paramNames[x]);
                if (paramClasses[x] == null) {
                    Logger.logWarning("JU", "failed to init param class " + paramNames[x]);
                    paramClasses = null;
                    break;
                }
            }
        }

        return paramClasses;
    }

    /**
     * An empty array comes back when there is no "(" or nothing between the parens. Null comes
     * back when the ")" is missing or comes first. Otherwise the names are split on runs of spaces
     * and commas, so "(int, Bundle)" and "(int Bundle)" both give int and Bundle. When
     * noAbsClasses is true, each name is passed through absoluteClass.
     */
    public static String[] funcSigParams(String sig, boolean noAbsClasses) {

        String[] params = null;
        sig = sig.trim();
        int start = sig.indexOf('(');
        if (start == -1) {
            params = new String[]{};
        } else {
            if (start == sig.length()) {
                Logger.logWarning("JU", "fspc: opening bracket at end");
            } else {
                int ei = sig.indexOf(')');
                if (ei == -1 || ei < start) {
                    Logger.logWarning("JU", "bad sig endIndex in " + sig);
                } else {
                    String argsString = sig.substring(start + 1, ei).trim();

                    // if nothing, params = empty array, else split array
                    if (argsString.length() == 0) {
                        params = new String[]{};
                    } else {
                        // space or ',' separated, n >= 1
                        params = argsString.split("[\\s,]+");

                        // default if splitting didn't work
                        if (params == null) params = new String[]{argsString};
                    }

                    if (noAbsClasses) {
                        for (int x = 0; x < params.length; x++) {
                            params[x] = absoluteClass(params[x], "funcSigToParam");
                        }
                    }
                }
            }
        }

        return params;
    }

    public static String wrapParens(String thing) {
        return "(" + thing + ")";
    }

    public static String wrapBraces(String thing) {
        return "{" + thing + "}";
    }

    /**
     * Reads the text inside a leading "{...}": "{String} (int)" gives String, expanded when
     * noAbsClasses is true, and empty braces give the Void class name. No leading brace, or no
     * closing one, gives null.
     */
    public static String funcSigReturn(String sig, boolean noAbsClasses) {
        String retString = null;
        sig = sig.trim();
        if (sig.startsWith(openCurly)) {
            int ei = sig.indexOf('}');
            if (ei == -1) {
                Logger.logWarning("JU", "bad sig in " + sig);
            } else {
                retString = sig.substring(1, ei).trim();
                if (retString.length() > 0) {
                    if (noAbsClasses) retString = absoluteClass(retString, "funcSigToRet");
                } else {
                    retString = Void.class.getName();
                }

            }
        }

        return retString;
    }

    /**
     * Splits at the first newline if any, else the first tab, else the first space, so the kind of
     * separator beats its position. "getInt (int)" gives "getInt" and "(int)", and a single word
     * gives null. An empty remainder becomes emptySigPart.
     */
    public static String[] splitFirstWord(String str) {
        String p1 = null;
        String p2 = null;
        str = str.trim();
        int spacei = str.indexOf('\n');
        if (spacei == -1) spacei = str.indexOf('\t');
        if (spacei == -1) spacei = str.indexOf(' ');
        if (spacei != -1) {
            p1 = str.substring(0, spacei).trim();
            p2 = spacei <= str.length() ? str.substring(spacei + 1, str.length()).trim() : null;
        }

        return p1 == null ? null : new String[]{p1, TextUtils.isEmpty(p2) ? emptySigPart : p2};
    }

    /**
     * False for empty text and for the Void name that funcSigReturn returns for empty braces.
     */
    public static boolean hasRealClass(String classnameString) {
        return !TextUtils.isEmpty(classnameString) && !classnameString.equals(Void.class.getName());
    }

    /**
     * Each line holds a name, a newline, then a type; the name is trimmed but the type isn't, and
     * a line without a newline throws. Null input gives null, not an empty map.
     */
    public static HashMap<String, String> toMap(String[] storeLines) {
        HashMap<String, String> store = null;

        if (storeLines != null) {
            store = new HashMap<String, String>();
            for (String s : storeLines) {
                String[] pair = s.split("\n");
                store.put(pair[0].trim(), pair[1]);
            }
        }

        return store;
    }

    /**
     * Inverse of toMap, except that null and the Void name both become "?", which toMap reads back
     * as the text "?". Line order follows the HashMap's iteration order.
     */
    public static String[] fromMap(HashMap<String, String> store) {
        String[] lines = new String[store.size()];
        int n = 0;
        for (Map.Entry<String, String> s : store.entrySet()) {
            String typ = s.getValue();
            // null and Void are both written as "?"
            typ = typ == null ? "?" : (typ.equals(Void.class.getName()) ? "?" : typ);
            lines[n++] = s.getKey() + "\n" + typ;
        }

        return lines;
    }

    /**
     * The asset's first line gives the count of class names that follow, and a file that ends
     * early leaves null entries. On an IOException the result is null, or partly filled if reading
     * stopped midway. A non-numeric count throws NumberFormatException out of this method.
     */
    public static String[] readClassList(Context cx) {
        String[] classNames = null;

        AssetManager am = cx.getResources().getAssets();
        BufferedReader br = null;
        try {
            InputStream is = am.open("classes.txt");
            br = new BufferedReader(new InputStreamReader(is), 8192);
            // first line is the number of class names that follow
            int lineCount = Integer.parseInt(br.readLine());
            classNames = new String[lineCount];
            for (int x = 0; x < lineCount; x++) {
                classNames[x] = br.readLine();
            }
        } catch (IOException e) {
            Logger.logErrorException("JU", "getClassList", e);
        } finally {
            AppUtil.closeReader(br);
        }

        return classNames;
    }

    /**
     * Fills shortcuts once; later calls see a non-empty map and return at once.
     * "android.os.Bundle" is keyed "Bundle" and "java.util.Map$Entry" is keyed "Entry"; when two
     * classes share a simple name, the later line wins. Returns true in every case.
     */
    public static boolean initShortcuts(Context cx) {
        synchronized (shortcuts) {
            if (shortcuts.size() == 0) {
                String[] classes = readClassList(cx);
                for (String clazz : classes) {
                    int lastIndex = clazz.lastIndexOf('$');
                    if (lastIndex == -1) lastIndex = clazz.lastIndexOf('.');
                    shortcuts.put(clazz.substring(lastIndex + 1, clazz.length()), clazz);
                }
                // Added here so "Array" also resolves.
                shortcuts.put(java.lang.reflect.Array.class.getSimpleName(), java.lang.reflect.Array.class.getName());
            }

            return true;
        }
    }


    /**
     * A reverse lookup: it scans every entry for the full name, then re-adds one "[]" per bracket
     * group, so "java.lang.String[][]" gives "String[][]". Unknown names, and every name before
     * initShortcuts, come back unchanged; null gives null.
     */
    public static String shortcutFor(String className) {
        if (className != null) {
            synchronized (shortcuts) {
                if (shortcuts.size() == 0) {
                    Logger.logWarning("JU", "getShortcut: class shortcuts not initialized");
                } else {
                    String[] spl = splitArrayIndex(className); // handle array notation!
                    String core = spl[0];

                    for (Map.Entry<String, String> kv : shortcuts.entrySet()) {
                        if (kv.getValue().equals(core)) {
                            String outSplit = kv.getKey();
                            if (spl[1] != null) {
                                int noBrackets = arrayIndices(spl[1]).length;
                                for (int x = 0; x < noBrackets; x++) {
                                    outSplit += openSquare + closeSquare;
                                }
                            }
                            return outSplit;
                        }
                    }
                }

                return className;
            }
        }

        return null;
    }

    /**
     * Holds both the class lock and the shortcuts lock. Known simple names map to full ones, such
     * as "Bundle" to "android.os.Bundle" when listed; anything else, full names included, is
     * returned as given. Before initShortcuts it returns null rather than the input, so callers
     * that pass the result on need the map filled first.
     */
    public static synchronized String absoluteClass(String className, String callTag) {
        synchronized (shortcuts) {
            if (shortcuts.size() == 0) {
                Logger.logWarning("JU", "getAbsClass: " + callTag + ": class shortcuts not initialized");
                return null;
            } else {
                if (shortcuts.containsKey(className)) {

                    return shortcuts.get(className);
                }
            }

            return className;
        }
    }

    /**
     * Returns true on success, including the no-op case of a Void return class or an empty name.
     * Names starting with "%" go to variables. Other names are expanded and stripped of a cast,
     * then stored in the store chosen by storeFor, either whole or into one element of an existing
     * stored array.
     */
    public static boolean storeJavaObject(Context cx, String objectName, Class<?> returnClass, Object returnedObject, VariableStore store, Bundle vars) {
        boolean failed = false;

        if (returnClass != Void.class && !TextUtils.isEmpty(objectName)) {
            Logger.logInfo("JU", "storeJavaObject: in: " + objectName + " storeObjectNull: " + (returnedObject == null));

            if (objectName.startsWith("%")) {
                String resultValue = null;

                // A null result clears the variable instead of storing text.
                if (returnedObject == null) {
                    Logger.logInfo("JU", "storeJavaObject: " + objectName + ": object is null, delete key");
                    TaskerVariables.clearVarWithOptions(cx, objectName, false, false, vars);
                } else {
                    Class<?> objClass = returnedObject.getClass();

                    // Arrays fill indexed variables after the old indexed ones are cleared; pooled
                    // lists do the same below.
                    if (objClass.isArray()) {
                        TaskerVariables.clearIndexedVars(cx, objectName, vars);
                        TaskerVariables.extractArrayValues("JU/getReturnedVars: ", objectName, returnedObject, vars);
                    } else {
                        // primitiveFor is non-null only for the pooled list class, which
                        // resolveList fills with strings, hence the cast.
                        if (primitiveFor(objClass) != null) {
                            TaskerVariables.clearIndexedVars(cx, objectName, vars);
                            TaskerVariables.extractCollectionValues("JU/getReturnedVars: ", objectName, (ArrayList<String>) returnedObject, vars);
                        } else {
                            // For a Bundle, resultValue stays null, so nothing is stored under the
                            // name.
                            if (objClass == Bundle.class) {
                                Bundle b = (Bundle) returnedObject;
                                b.size();
                            } else {
                                // A Class is stored by its name, anything else by toString.
                                resultValue = objClass == Class.class ? ((Class) returnedObject).getName() : returnedObject.toString();
                            }
                        }
                    }
                }


                if (resultValue != null) {
                    TaskerVariables.storeValueInternal(cx, objectName, resultValue, true, vars, "storeJavaObject");
                }

            } else {
                // Variable references inside the name are replaced first, so the target name can
                // itself come from a variable.
                String evName = TaskerVariables.replaceVars(cx, objectName, false, false, true, false, null, vars);

                if (TextUtils.isEmpty(evName)) {
                    failed = true;
                } else {
                    // A cast and any index are peeled off: "(String) arr[2]" gives name arr and
                    // index "[2]".
                    String[] sp1 = splitCast(evName);
                    String[] sp = splitArrayIndex(sp1[0]);
                    String name = sp[0];
                    String index = sp[1];

                    if (isValidObjectName(name)) {
                        // Without an index, the whole value, null included, replaces the stored
                        // one.
                        if (TextUtils.isEmpty(index)) {
                            storeFor(name, store).setVariable(name, returnedObject);
                        } else {
                            // Storing into an element needs an existing array under that name;
                            // nothing is created here.
                            if (!storeFor(name, store).hasVariable(name)) {
                                Logger.logWarning("JU", "storeJavaObject: " + name + "[" + index + "], object doesn't exist");
                                failed = true;
                            } else {
                                Object obj = storeFor(name, store).getVariable(name);
                                if (obj == null || !obj.getClass().isArray()) {
                                    Logger.logWarning("JU", "storeJavaObject: " + name
                                            + "[" + index + "], existing object isn't array, it's a " + (obj == null ? "null" : obj.getClass().getName()));
                                    failed = true;
                                } else {
                                    // walk indices
                                    final ArrayLocation loc = walkArrayPath(obj, obj.getClass(), index);
                                    // loc.container is the innermost array and loc.index the last
                                    // index. If any index was out of range, the container is null,
                                    // Array.set throws, and the general catch below reports
                                    // failure.
                                    try {
                                        Array.set(loc.container, loc.index, returnedObject);
                                    } catch (IllegalArgumentException e) {
                                        // type mismatch, store as string if a string was expected
                                        Logger.logInfo("JU", "illegal argument, try storing as string, return class: " + returnClass);

                                        // Only when a String was the return class is the value
                                        // retried as its String.valueOf text, so it can fit a
                                        // String[] element.
                                        if (returnClass == String.class) {
                                            try {
                                                Array.set(loc.container, loc.index, String.valueOf(returnedObject));
                                            } catch (IllegalArgumentException e2) {
                                                Logger.logException("JU", "storeJavaObject: " + name + " index " + loc.index, e2);
                                                failed = true;
                                            }
                                        } else {
                                            failed = true;
                                        }
                                    } catch (Exception e) {
                                        Logger.logException("JU", "storeJavaObject: " + name + " index " + loc.index, e);
                                        failed = true;
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.logWarning("JU", "storeJavaObject: bad object name: " + name);
                        failed = true;
                    }
                }
            }
        }

        return !failed;
    }

    /**
     * Allows letters, digits and '_' only, and the first character must be a lower-case letter or
     * '_'. "myObj_2" passes; "MyObj", "2a", "my-obj", null and empty fail. Character.isUpperCase
     * and isLowerCase also admit non-ASCII letters, and letters that are neither upper nor lower
     * case fail.
     */
    public static boolean isValidObjectName(String str) {
        boolean s = false;

        if (str != null && str.length() != 0) {
            int hits = 0;
            s = true; // default true
            for (int x = 0; x < str.length(); x++) {
                char c = str.charAt(x);
                boolean upper = Character.isUpperCase(c);
                boolean digit = Character.isDigit(c);
                if (!(upper || Character.isLowerCase(c) || digit || c == '_')) {
                    s = false;
                    break;
                }

                // first character must be lower case or '_'
                if (hits++ == 0) {
                    if (upper || digit) {
                        s = false;
                        break;
                    }
                }
            }
        }

        return s;
    }

    /**
     * Replaces text that names a stored object, optionally indexed, with that object's value text;
     * anything else is returned unchanged. Names that start upper case, such as CONTEXT, never
     * pass the name check, so the reserved objects aren't reached here.
     */
    public static String objectSpecToString(String objectNameString, VariableStore store, Bundle vars) {
        String outString = objectNameString;

        // short cut, fast test
        int lb = objectNameString.indexOf('[');

        boolean ok = false;
        if (lb == -1) {
            ok = isValidObjectName(objectNameString);
        } else {
            ok = isValidObjectName(objectNameString.substring(0, lb));
        }

        if (ok) {
            // No context: variable references stay as written, and only the object branch and
            // literal parsing run.
            ResolveResult resolveResult = analyse(null, objectNameString, ResolveKind.Obj, store, vars, null, null, "objectSpecToString");
            // Constants and classes keep the spec text. A name absent from every store yields no
            // object and no store hit, so it comes back unchanged; a stored null becomes "null".
            if (resolveResult != null
                    && (resolveResult.object != null || resolveResult.fromStore)
                    && !resolveResult.isConst
                    && !resolveResult.isStatic
                    ) {

                outString = objectToString(resolveResult.object);
            }
        }

        return outString;
    }

    /**
     * Arrays and pooled lists become their elements joined with commas, so int[]{1, 2} gives
     * "1,2". Other objects use toString, and null gives "null".
     */
    public static String objectToString(Object o) {
        String outString = null;

        if (o == null) {
            outString = "null";
        } else {
            String[] objs = toStringArray(o);
            outString = objs == null ? o.toString() : AppUtil.joinStrings(objs, ",");
        }

        return outString;
    }

    /**
     * Null for anything that is neither an array nor the pooled list class; null elements stay
     * null in the output. object must not be null.
     */
    public static String[] toStringArray(Object object) {
        final int lengthX;
        final Object arrayX;

        String[] stringArray = null;
        if (object.getClass().isArray()) {
            arrayX = object;
        } else if (primitiveFor(object.getClass()) != null) {
            // The pooled list class is ArrayList, so the cast holds.
            arrayX = ((ArrayList<?>) object).toArray();
        } else {
            arrayX = null;
        }

        if (arrayX != null) {
            lengthX = Array.getLength(arrayX);
            stringArray = new String[lengthX];
            for (int y = 0; y < lengthX; y++) {
                Object eltX = Array.get(arrayX, y);
                stringArray[y] = eltX == null ? null : eltX.toString();
            }
        }

        return stringArray;
    }

    public static String parenWrap(String param) {
        return String.valueOf('(') + param + ")";
    }

    public static String angleWrap(String param) {
        return String.valueOf('<') + param + ">";
    }

    /**
     * Marks the value as a constant, as literals are.
     */
    private static void setStringValue(ResolveResult returnType, String value) {
        returnType.className = String.class.getName();
        returnType.object = new String(value);
        returnType.isConst = true;
    }

    /**
     * Falls back to a one-element list when the name has no list values but is set to a single
     * value; otherwise the list may stay empty.
     */
    private static List<String> listValues(Context cx, String spec, Bundle vars) {
        // string array or single value
        List<String> stringVector = TaskerVariables.getValuesForList(cx, spec, vars);

        if (stringVector.size() == 0) {
            if (TaskerVariables.isSetInBundle(cx, spec, vars)) {
                stringVector.add(TaskerVariables.getStringFromBundleOrStore(cx, spec, vars));
            }
        }

        return stringVector;
    }

    /**
     * Fills outType and returns its object, or null when nothing matched. An expected type or a
     * suffix first picks boolean, long ("5L"), double ("2D") or float ("2F"). If that sets no
     * class, int, long, float and double are tried in that order, so "3.5" becomes a float. An
     * expected String or a quoted text then overrides any number, so "42" expected as String is
     * the text 42. Last, a quoted single character, or one bare character when Character is
     * expected, gives a Character.
     */
    public static Object parseLiteral(String expression, Class<?> expectedClass, ResolveResult outType) {
        // Empty text returns null and leaves outType untouched.
        if (TextUtils.isEmpty(expression)) return null;
        if (outType == null) outType = new ResolveResult();

        // explicitly expected or suffixed literals
        if (Boolean.class == expectedClass || boolean.class == expectedClass
                || expression.equals(String.valueOf(Boolean.FALSE))
                || expression.equals(String.valueOf(Boolean.TRUE))
                ) {
            outType.className = boolean.class.getName();
            outType.object = Boolean.parseBoolean(expression);
            outType.isConst = true;
        } else if (Long.class == expectedClass || long.class == expectedClass
                || expression.endsWith("L")
                ) {
            // A failed long parse leaves className null, so "abcL" still falls through to the
            // plain number tries.
            Long longVal = AppUtil.parseLongOrNull(expression.endsWith("L") ? expression.substring(0, expression.length() - 1) : expression);
            if (longVal != null) {
                outType.className = long.class.getName();
                outType.object = longVal;
                outType.isConst = true;
            }
        } else if (Double.class == expectedClass || double.class == expectedClass
                || expression.endsWith("D")
                ) {
            Double doubleVal = AppUtil.parseDoubleOrNull(expression.endsWith("D") ? expression.substring(0, expression.length() - 1) : expression);
            if (doubleVal != null) {
                outType.className = double.class.getName();
                outType.object = doubleVal;
                outType.isConst = true;
            }
        } else if (Float.class == expectedClass || float.class == expectedClass
                || expression.endsWith("F")
                ) {
            Float floatVal = AppUtil.parseFloatOrNull(expression.endsWith("F") ? expression.substring(0, expression.length() - 1) : expression);
            if (floatVal != null) {
                outType.className = float.class.getName();
                outType.object = floatVal;
                outType.isConst = true;
            }
        }

        // Also reached when a suffixed value failed to parse.
        if (outType.className == null) {
            Integer intVal = AppUtil.parseIntOrNull(expression);
            if (intVal != null) {
                outType.className = int.class.getName();
                outType.object = intVal;
                outType.isConst = true;
            } else {
                Long longVal = AppUtil.parseLongOrNull(expression);
                if (longVal != null) {
                    outType.className = long.class.getName();
                    outType.object = longVal;
                    outType.isConst = true;
                } else {
                    Float floatVal = AppUtil.parseFloatOrNull(expression);
                    if (floatVal != null) {
                        outType.className = float.class.getName();
                        outType.object = floatVal;
                        outType.isConst = true;
                    } else {
                        Double doubleVal = AppUtil.parseDoubleOrNull(expression);
                        if (doubleVal != null) {
                            outType.className = double.class.getName();
                            outType.object = doubleVal;
                            outType.isConst = true;
                        }
                    }
                }
            }
        }

        // string

        // extract strings from wrapped values
        final boolean isStringLikeInput = expression.startsWith("\"") && expression.endsWith("\""); // strip off quotes

        // Quotes are removed, so a quoted hi gives hi; with String expected, unquoted text is
        // taken as it is.
        if (String.class == expectedClass || isStringLikeInput) {
            setStringValue(outType, isStringLikeInput ? expression.substring(1, expression.length() - 1) : expression);
        } else {
            // single character, bare or in single quotes
            boolean singleCharLike = expression.length() == 3 && expression.charAt(0) == '\'' && expression.charAt(2) == '\'';
            // 'a' gives a, read from index 1; a bare "a" counts only when Character is expected.
            if ((Character.class == expectedClass && expression.length() == 1) || singleCharLike) {
                outType.className = Character.class.getName();
                outType.object = new Character(expression.charAt(singleCharLike ? 1 : 0));
                outType.isConst = true;
            }
        }

        return outType.object;
    }

    /**
     * Turns a variable's values into the shape subType asks for. For an array type, each value is
     * parsed as its component type, so int[] with values "1" and "2" gives int[]{1, 2}. The pooled
     * list class gets a freshly taken list holding the raw strings. Any other subType gives null,
     * and resolveInto then tries a single value instead.
     */
    public static Object resolveList(Context cx, String name, Class<?> subType, Bundle vars) {
        Object arrayX = null;
        Class<?> clazz = null;

        // array of primitives
        if (subType.isArray()) {
            clazz = subType.getComponentType();
            final List<String> values = listValues(cx, name, vars);
            arrayX = java.lang.reflect.Array.newInstance(clazz, values.size());
            int x = 0;
            for (String s : values) {
                java.lang.reflect.Array.set(arrayX, x++, parseLiteral(s, clazz, null));
            }
        } else if (primitiveFor(subType) != null) {
            final List<String> values = listValues(cx, name, vars);
            // takePooled hands out the list and drops the pool, so the caller owns this list.
            arrayX = takePooled(subType);
            ((Collection<String>) arrayX).addAll(values);
        }

        return arrayX;
    }

    // element type for a pooled collection class, or null if it isn't one
    public static Class<?> primitiveFor(Class<?> collectionClass) {
        synchronized (lock) {
            ensurePools();

            for (int x = 0; x < collectionPool.length; x++) {
                if (collectionPool[x].getClass() == collectionClass) return boxTypes[x];
            }

            return null;
        }
    }

    // hands out the pooled collection, the pool is rebuilt on next use
    public static Object takePooled(Class<?> collectionClass) {
        synchronized (lock) {
            ensurePools();

            for (Collection<?> c : collectionPool) {
                if (c.getClass() == collectionClass) {
                    clearPools();
                    return c;
                }
            }

            return null;
        }
    }

    // collection class for a template element class name, or null
    public static Class<?> templateClass(Class<?> baseClass, String templateClassName) {
        synchronized (lock) {
            ensurePools();

            if (templateClassName != null) {
                Logger.logInfo("JU", "classToTemplate: base: " + baseClass + " templateClass: " + templateClassName);
                for (int x = 0; x < collectionPool.length; x++) {
                    if (templateClassName.equals(boxTypes[x].getName())) return collectionPool[x].getClass();
                }
            }

            return null;
        }
    }

    /**
     * Tries list conversion first. If that gives nothing and a Uri is expected, a set variable's
     * text is parsed into a constant Uri. Other expected types leave returnType untouched, and
     * analyse then expands the variables as text.
     */
    private static void resolveInto(Context cx, ResolveResult returnType, String spec, Class<?> expectedClass, Bundle vars, String callTag) {
        Object obj = resolveList(cx, spec, expectedClass, vars);
        if (obj != null) {
            returnType.object = obj;
            returnType.className = returnType.object.getClass().getName();
        } else {
            String varName = TaskerVariables.resolvePrefixedName(cx, spec, vars, false, callTag);

            if (varName != null) {
                // The name is resolved in two steps, and a null from either one stops the lookup.
                varName = TaskerVariables.resolveSimpleRef(cx, varName, vars, callTag);
            }

            if (varName != null && TaskerVariables.isSetInBundle(cx, varName, vars)) {
                String value = TaskerVariables.getStringFromBundleOrStore(cx, varName, vars);
                if (value != null && expectedClass == Uri.class) {
                    returnType.object = Uri.parse(value);
                    returnType.className = Uri.class.getName();
                    returnType.isConst = true;
                }
            }
        }
    }

    /**
     * True when the text after the first word holds both a leading "{...}" return and a
     * well-formed parameter list. "get {String} (int)" passes, "get (int)" fails for lack of
     * braces, and a single word fails.
     */
    public static boolean isFuncSig(String data01) {
        String[] split = splitFirstWord(data01);
        if (split == null) return false;
        String[] params = funcSigParams(split[1], false);
        String ret = funcSigReturn(split[1], false);
        return params != null && ret != null;
    }

    /**
     * Looks up the label strings for deleteLabelIds.
     */
    public static String[] loadDeleteLabels(Resources r) {
        return ResourceStrings.getStrings(r, deleteLabelIds);
    }

    /**
     * Position 0 is Delete; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static StoreAction actionForIndex(int i) {
        return StoreAction.values()[i];
    }

    /**
     * Builds an ACTION_VIEW intent for an address such as the ones docUrl and funcDocUrl return.
     */
    public static Intent viewUrlIntent(String u) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(u));
    }
}
