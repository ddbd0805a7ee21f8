/*
 * Describes one AIDL interface by its class name and finds its callable methods through
 * reflection. The interface class, its nested $Stub class and the interface's declared methods are
 * each loaded lazily on first access and kept afterwards. Each class load is wrapped in tryOrNull,
 * and the code after it treats a null class as nothing to read. getMethods pairs each TRANSACTION_
 * constant on the stub with the interface method of the same name and its integer code, and
 * findMethod searches that list by name.
 */
package com.fenvolia.taskerm.adb;

import com.fenvolia.taskerm.util.ReflectionHelper;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AidlInterface {
    /**
     * Each Lazy computes its value once, on the first getValue, and keeps it, even a null one. The
     * method list needs the stub class and the declared methods, and the declared methods need the
     * interface class.
     */
    private final Lazy<Class<?>> componentClassLazy;
    private final Lazy<Class<?>> stubClassLazy;
    private final Lazy<Method[]> componentMethodsLazy;
    private final Lazy<List<AidlMethod>> methodsLazy;
    private final int version;
    private final String component;
    private final String interfaceName;

    private final Class<?> loadComponentClass() {
        return this.componentClassLazy.getValue();
    }

    private final Class<?> loadStubClass() {
        return this.stubClassLazy.getValue();
    }

    private final Method[] loadComponentMethods() {
        return this.componentMethodsLazy.getValue();
    }

    public final List<AidlMethod> getMethods() {
        return this.methodsLazy.getValue();
    }

    public final String getComponent() {
        return this.component;
    }

    public final String getInterfaceName() {
        return this.interfaceName;
    }

    @Override
    public String toString() {
        // Two spaces follow the version: for version 3, component "phone" and interface "a.b.IFoo"
        // this gives "3  phone: [a.b.IFoo]".
        return this.version + "  " + this.component + ": [" + this.interfaceName + "]";
    }

    /**
     * Linear search that returns the first method whose name equals name. It returns null when
     * nothing matches or when the method list itself is null. name must not be null, because
     * equals is called on it.
     */
    public final AidlMethod findMethod(final String name) {
        AidlMethod aidlMethod = null;
        List<AidlMethod> methods2 = getMethods();
        if (methods2 != null) {
            for (AidlMethod next : methods2) {
                if (name.equals(next.getName())) {
                    aidlMethod = next;
                    break;
                }
            }
        }
        return aidlMethod;
    }

    /**
     * Only stores the three values; no class is loaded until one of the lazies is first read.
     */
    public AidlInterface(int version, String component, String interfaceName) {
        this.version = version;
        this.component = component;
        this.interfaceName = interfaceName;

        final class ComponentClassInit extends Lambda<Class<?>> implements Function0<Class<?>> {
            public final Class<?> load() {
                final class ComponentClassLoader extends Lambda<Class<?>> implements Function0<Class<?>> {
                    public final Class<?> load() {
                        try {
                            // Class.forName throws the checked ClassNotFoundException, and
                            // sneakyThrow lets it leave this Function0 body unwrapped, so
                            // tryOrNull at the call site receives it.
                            return Class.forName(AidlInterface.this.getInterfaceName());
                        } catch (ClassNotFoundException e) {
                            throw sneakyThrow(e);
                        }
                    }

                    ComponentClassLoader() {
                        super(0);
                    }

                    @Override
                    public Class<?> invoke() {
                        return load();
                    }
                }
                return (Class<?>) TaskerExtensions.tryOrNull(null, new ComponentClassLoader());
            }

            ComponentClassInit() {
                super(0);
            }

            @Override
            public Class<?> invoke() {
                return load();
            }
        }
        this.componentClassLazy = LazyKt.lazy(new ComponentClassInit());

        final class StubClassInit extends Lambda<Class<?>> implements Function0<Class<?>> {
            public final Class<?> load() {
                final class StubClassLoader extends Lambda<Class<?>> implements Function0<Class<?>> {
                    public final Class<?> load() {
                        try {
                            // Nested classes use $ in their binary name, so for a.b.IFoo this
                            // loads a.b.IFoo$Stub.
                            return Class.forName(AidlInterface.this.getInterfaceName() + "$Stub");
                        } catch (ClassNotFoundException e) {
                            throw sneakyThrow(e);
                        }
                    }

                    StubClassLoader() {
                        super(0);
                    }

                    @Override
                    public Class<?> invoke() {
                        return load();
                    }
                }
                return (Class<?>) TaskerExtensions.tryOrNull(null, new StubClassLoader());
            }

            StubClassInit() {
                super(0);
            }

            @Override
            public Class<?> invoke() {
                return load();
            }
        }
        this.stubClassLazy = LazyKt.lazy(new StubClassInit());

        final class ComponentMethodsInit extends Lambda<Method[]> implements Function0<Method[]> {
            public final Method[] load() {
                Class<?> componentClass = loadComponentClass();
                // Null when the interface class could not be loaded, in which case no transaction
                // finds a match and the method list ends up empty.
                return componentClass != null ? ReflectionHelper.declaredMethodsOf(componentClass) : null;
            }

            ComponentMethodsInit() {
                super(0);
            }

            @Override
            public Method[] invoke() {
                return load();
            }
        }
        this.componentMethodsLazy = LazyKt.lazy(new ComponentMethodsInit());

        // Matches the stub's TRANSACTION_ constants with the interface methods of the same name.
        final class MethodsInit extends Lambda<List<AidlMethod>> implements Function0<List<AidlMethod>> {
            public final List<AidlMethod> load() {
                Class<?> stubClass = loadStubClass();
                List<AidlMethod> list = null;
                if (stubClass != null) {
                    // Only entries whose field name starts with TRANSACTION_ are kept, and the
                    // LinkedHashMap keeps them in the order the field map yields them.
                    Map<Field, Object> fieldValuesOf = ReflectionHelper.fieldValuesOf(stubClass);
                    if (fieldValuesOf != null) {
                        Map<Field, Object> transactionFields = new LinkedHashMap<>();
                        for (Map.Entry<Field, Object> entry : fieldValuesOf.entrySet()) {
                            String name = entry.getKey().getName();
                            if (name.startsWith("TRANSACTION_")) {
                                transactionFields.put(entry.getKey(), entry.getValue());
                            }
                        }
                        ArrayList<AidlMethod> methods = new ArrayList<>(transactionFields.size());
                        for (Map.Entry<Field, Object> entry : transactionFields.entrySet()) {
                            String str = entry.getKey().getName();
                            // For TRANSACTION_getFoo, removing the prefix leaves getFoo, which is
                            // the method name looked up in the interface.
                            String removePrefix = TextUtils2.removePrefix(str, "TRANSACTION_");
                            // The lazy hands back the same array on every pass, so the methods are
                            // not reloaded per transaction.
                            Method[] componentMethods = loadComponentMethods();
                            AidlMethod aidlMethod = null;
                            if (componentMethods != null) {
                                Method match = null;
                                // If several declared methods share the name, only the first one
                                // found is used.
                                for (Method method : componentMethods) {
                                    if (method.getName().equals(removePrefix)) {
                                        match = method;
                                        break;
                                    }
                                }
                                if (match != null) {
                                    Object value = entry.getValue();
                                    // A constant that is not an Integer gives no code, and its
                                    // transaction is dropped. For TRANSACTION_getFoo = 5 the entry
                                    // becomes AidlMethod(getFoo method, component, "getFoo", 5).
                                    if (!(value instanceof Integer)) {
                                        value = null;
                                    }
                                    Integer num = (Integer) value;
                                    if (num != null) {
                                        aidlMethod = new AidlMethod(match, getComponent(), removePrefix, num.intValue());
                                    }
                                }
                            }
                            // Unmatched transactions add null here, and filterNotNull removes them
                            // afterwards.
                            methods.add(aidlMethod);
                        }
                        list = CollectionsKt.filterNotNull(methods);
                    }
                }
                return list;
            }

            MethodsInit() {
                super(0);
            }

            @Override
            public List<AidlMethod> invoke() {
                return load();
            }
        }
        this.methodsLazy = LazyKt.lazy(new MethodsInit());
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
