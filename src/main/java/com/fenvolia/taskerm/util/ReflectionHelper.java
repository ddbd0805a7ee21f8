/*
 * Finds methods and fields by name through Java reflection and returns them as MethodCaller or
 * MethodInvoker wrappers or as the values they hold. Lookups go through lookUpMethod and
 * lookUpField, which first ask the two tag caches, then search public members, then, when
 * accessible is set, search declared members up the superclass chain. The caches are static and
 * shared by all threads, and locking on the maps themselves guards them. The property helpers pair
 * getters with setters by the get, is and set naming rule, and checked exceptions from lookups
 * leave as unchecked throws through sneakyThrow.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection over hidden platform members and annotated properties. Members are looked up by
 * name; with "accessible" the non-public members of the class and its superclasses count too and
 * are made accessible. A lookup given a tag is done once and then taken from the cache under that
 * tag.
 */
public final class ReflectionHelper {
    /**
     * Keyed by the tag alone, not by class and name. A tag must stand for one member, because a
     * later lookup under that tag returns the cached member whatever class or name it is given.
     */
    private static final Map<String, Method> methodsByTag = new HashMap<>();
    private static final Map<String, Field> fieldsByTag = new HashMap<>();

    private ReflectionHelper() {
    }

    private static Method lookUpMethod(Class<?> cls, String name, String tag, boolean accessible) throws NoSuchMethodException {
        if (tag != null) {
            // Two threads may miss the cache at the same time. Both then search, and the later put
            // wins with an equal Method.
            synchronized (methodsByTag) {
                Method cached = methodsByTag.get(tag);
                if (cached != null) return cached;
            }
        }
        Method found = null;
        // The first public method with that name wins, whatever its parameters, so an overloaded
        // name gives whichever overload getMethods lists first.
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name)) {
                found = method;
                break;
            }
        }
        // Runs only when the public search failed and accessible is set. It climbs from cls
        // through each superclass, and the first declared match, nearest class first, wins.
        for (Class<?> current = cls; found == null && accessible && current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    found = method;
                    break;
                }
            }
        }
        // Failures are never cached, so a missing member is searched for again on every call.
        if (found == null) throw new NoSuchMethodException(cls.getName() + "." + name);
        if (tag != null) {
            synchronized (methodsByTag) {
                methodsByTag.put(tag, found);
            }
        }
        return found;
    }

    private static Field lookUpField(Class<?> cls, String name, String tag, boolean accessible) throws NoSuchFieldException {
        if (tag != null) {
            synchronized (fieldsByTag) {
                Field cached = fieldsByTag.get(tag);
                if (cached != null) return cached;
            }
        }
        Field found;
        try {
            found = cls.getField(name);
        } catch (NoSuchFieldException e) {
            if (!accessible) throw e;
            found = null;
            for (Class<?> current = cls; found == null && current != null; current = current.getSuperclass()) {
                try {
                    found = current.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            // When no class in the chain declares the field, the original NoSuchFieldException
            // from getField is rethrown.
            if (found == null) throw e;
            found.setAccessible(true);
        }
        if (tag != null) {
            synchronized (fieldsByTag) {
                fieldsByTag.put(tag, found);
            }
        }
        return found;
    }

    public static final Object getStaticField(Class<?> cls, String name, String tag, boolean accessible) {
        try {
            // get(null) reads a static field. An instance field makes it throw, and that exception
            // leaves through sneakyThrow like a failed lookup.
            return lookUpField(cls, name, tag, accessible).get(null);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Bit 2 of the mask leaves the tag out and bit 4 the accessible flag.
    public static final Object getStaticField(Class<?> cls, String name, String tag, boolean accessible, int mask, Object marker) {
        // For example, mask 6 clears both: the tag becomes null, so nothing is cached, and
        // accessible becomes false whatever was passed. Mask 0 passes both on unchanged.
        return getStaticField(cls, name, (mask & 2) != 0 ? null : tag, (mask & 4) == 0 && accessible);
    }

    /**
     * Binds the named method to the receiver; call() then runs it with any arguments.
     */
    public static final <T> MethodCaller<T> getMethodCaller(T receiver, String name, String tag, boolean accessible) {
        try {
            // The search starts at the receiver's runtime class, so a subclass instance also finds
            // the members that subclass adds. A null receiver throws here.
            return new MethodCaller<>(receiver, lookUpMethod(receiver.getClass(), name, tag, accessible));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Bit 2 of the mask leaves the tag out and bit 4 the accessible flag.
    public static final <T> MethodCaller<T> getMethodCaller(T receiver, String name, String tag, boolean accessible, int mask, Object marker) {
        return getMethodCaller(receiver, name, (mask & 2) != 0 ? null : tag, (mask & 4) == 0 && accessible);
    }

    public static final <T> MethodInvoker<T> getMethodInvoker(T receiver, String name, String tag, boolean accessible) {
        try {
            return new MethodInvoker<>(receiver, lookUpMethod(receiver.getClass(), name, tag, accessible));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Bit 2 of the mask leaves the tag out and bit 4 the accessible flag.
    public static final <T> MethodInvoker<T> getMethodInvoker$default(T receiver, String name, String tag, boolean accessible, int mask, Object marker) {
        return getMethodInvoker(receiver, name, (mask & 2) != 0 ? null : tag, (mask & 4) == 0 && accessible);
    }

    /**
     * A static method of the class, or null when the class has none of that name.
     */
    public static final MethodInvoker<Object> getMethod(Class<?> cls, String name, String tag) {
        try {
            // accessible is always true here, so non-public and superclass methods are found too.
            // Only a missing method becomes null; any other failure still throws.
            return new MethodInvoker<>(null, lookUpMethod(cls, name, tag, true));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * A static method of the class, bound to no receiver; call() runs it.
     */
    public static final MethodCaller<Object> findMethod(Class<?> cls, String name) {
        try {
            // With no tag nothing is cached, and only public methods, inherited ones included, are
            // searched; a miss throws NoSuchMethodException unchecked.
            return new MethodCaller<>(null, lookUpMethod(cls, name, null, false));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final Method[] declaredMethodsOf(Class<?> cls) {
        // Lists only the methods cls itself declares, non-public ones included; inherited methods
        // are not listed.
        return cls.getDeclaredMethods();
    }

    /**
     * The values of the class's own static fields, in declaration order, non-public ones included.
     */
    public static final Map<Field, Object> fieldValuesOf(Class<?> cls) {
        Map<Field, Object> values = new LinkedHashMap<>();
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                values.put(field, field.get(null));
            } catch (Throwable ignored) {
                // A field that can't be read is left out.
            }
        }
        return values;
    }

    /**
     * The values of the class's static fields by field name, such as the ids of a resource class.
     */
    public static final Map<String, Object> getStaticFieldValues(Class<?> cls) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<Field, Object> entry : fieldValuesOf(cls).entrySet()) {
            // Field names are unique within one class, so no entry overwrites another.
            values.put(entry.getKey().getName(), entry.getValue());
        }
        return values;
    }

    /**
     * The properties of the class, read through their public getters, that carry the annotation on
     * the getter or on the property's field. The setter is null for a read-only property.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final List<PropertyAccessor> getAnnotatedProperties(Class<?> cls, Class<? extends Annotation> annotationClass) {
        // The raw cast drops the annotation type from each accessor; the list is the one
        // getPropertyAccessors builds.
        return (List) getPropertyAccessors(cls, annotationClass);
    }

    public static final <A extends Annotation> List<PropertyAccessor<A>> getPropertyAccessors(Class<?> cls, Class<A> annotationClass) {
        List<PropertyAccessor<A>> properties = new ArrayList<>();
        // getMethods lists public methods, inherited ones included, so getters declared in
        // superclasses are found too.
        for (Method getter : cls.getMethods()) {
            String propertyName = propertyName(getter);
            if (propertyName == null) continue;
            A annotation = getter.getAnnotation(annotationClass);
            if (annotation == null) annotation = fieldAnnotation(cls, propertyName, annotationClass);
            if (annotation == null) continue;
            Method setter = null;
            try {
                // For a getter isEnabled returning boolean, this looks for setEnabled(boolean).
                // The parameter type must be exactly the getter's return type, and a miss leaves
                // setter null.
                setter = cls.getMethod("set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1), getter.getReturnType());
            } catch (NoSuchMethodException ignored) {
            }
            properties.add(new PropertyAccessor<>(getter, setter, annotation));
        }
        return properties;
    }

    // "getName" and "isName" give "name"; other methods and getClass give null.
    private static String propertyName(Method method) {
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())) return null;
        if (method.getReturnType() == void.class || method.getName().equals("getClass")) return null;
        String name = method.getName();
        String rest;
        // For getDisplayName, rest is "DisplayName" and the result is "displayName". A bare "get"
        // or "is" fails the length test and gives null.
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static <A extends Annotation> A fieldAnnotation(Class<?> cls, String propertyName, Class<A> annotationClass) {
        // The nearest class that declares the field decides: its annotation, or null, is returned,
        // and once a field is found no superclass is asked.
        for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(propertyName).getAnnotation(annotationClass);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable, checked or not, is thrown
        // as it is. Callers infer T as RuntimeException and so need no throws clause, and the
        // return type lets them write throw before the call so the compiler sees that path end.
        throw (T) thrown;
    }
}
