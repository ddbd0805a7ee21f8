/*
 * Entry points that start or stop tethering by passing fixed lists of doers to TetherDoerList,
 * plus the reflection utilities those doers use. startTether and stopTether try one set of three
 * doers, and the fallback variants try another set. Each returns the first doer's result or a
 * MessageError. The utilities resolve hidden framework classes lazily and cache them, read the
 * ConnectivityManager's service field, and build a ResultReceiver that completes a SingleSubject.
 * They also generate a runtime proxy for the tethering-start callback, and describeError turns
 * numeric tether error codes into text.
 */
package com.fenvolia.taskerm.tether;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class TetherHelper {

    /**
     * Resolves IConnectivityManager on first access and keeps the Class after that. If the lookup
     * throws, the exception surfaces where the value is read.
     */
    private static final kotlin.Lazy iConnectivityManagerClass$delegate;

    private static final kotlin.Lazy onStartTetheringCallbackClass$delegate;

    static {
        // Only the lookup functions are stored here. No hidden class is loaded until a getter
        // first reads its Lazy, so loading TetherHelper itself does not depend on those classes
        // existing.
        iConnectivityManagerClass$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) IConnectivityManagerClassLookup.INSTANCE);
        onStartTetheringCallbackClass$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) OnStartTetheringCallbackClassLookup.INSTANCE);
    }

    /**
     * The public members from here down forward to the private implementations further below.
     */
    public static final ResultReceiver createReceiver(final io.reactivex.subjects.SingleSubject subject) {
        return buildReceiver(subject);
    }

    public static final Class getIConnectivityManagerClass() {
        return lookupIConnectivityManagerClass();
    }

    public static final Object getTetherService(Context context) throws IllegalAccessException, NoSuchFieldException {
        return readServiceField(context);
    }

    /**
     * The callback receives 0 or 2 as mapped in createTetheringProxy. The context's cache
     * directory is where the generated proxy class is written.
     */
    public static final Object createStartCallback(Context context, kotlin.jvm.functions.Function1 callback) throws IOException {
        return createTetheringProxy(context, callback);
    }

    /**
     * Used by the receiver to turn a non-zero result code into readable text.
     */
    public static final String getErrorMessage(int i) {
        return describeError(i);
    }

    public static final ConnectivityManager getConnectivityManager(Context context) {
        return lookupConnectivityManager(context);
    }

    public static final Class getOnStartTetheringCallbackClass() {
        return lookupOnStartTetheringCallbackClass();
    }

    // Proxies OnStartTetheringCallback: reports 0 when tethering started, 2 for anything else.
    private static final Object createTetheringProxy(Context context, final kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> callback) throws IOException {
        // ProxyBuilder generates a subclass of the callback class at runtime and writes its dex
        // into the cache directory. build throws IOException when that fails.
        return com.android.dx.stock.ProxyBuilder.forClass(lookupOnStartTetheringCallbackClass()).dexCache(context.getCacheDir()).handler((InvocationHandler) new InvocationHandler() {
            public final void dispatchCallback(Object obj, Method method, Object[] objArr) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(method, "method");
                String name = method.getName();
                if (name != null) {
                    // Switches on the name's hash code and then confirms the match with equals, so
                    // a different name with a colliding hash still falls through to the default.
                    switch (name.hashCode()) {
                        case -1785200688:
                            if (name.equals("onTetheringStarted")) {
                                callback.invoke(0);
                                return;
                            }
                            break;
                        case 1908223758:
                            if (name.equals("onTetheringFailed")) {
                                callback.invoke(2);
                                return;
                            }
                            break;
                    }
                }
                // Any other method name, or a null one, is also reported as failure code 2.
                callback.invoke(2);
            }

            @Override
            public Object invoke(Object obj, Method method, Object[] objArr) {
                dispatchCallback(obj, method, objArr);
                return kotlin.Unit.INSTANCE;
            }
        }).build();
    }

    private static final ConnectivityManager lookupConnectivityManager(Context context) {
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name. The result can be null;
        // readServiceField checks for that, but getConnectivityManager returns it unchecked.
        return (ConnectivityManager) context.getSystemService("connectivity");
    }

    private static final Object readServiceField(Context context) throws IllegalAccessException, NoSuchFieldException {
        Field field;
        ConnectivityManager lookupConnectivityManager = lookupConnectivityManager(context);
        if (lookupConnectivityManager != null) {
            try {
                // Tries the field mService first and falls back to mServiceEx. If neither exists,
                // the second NoSuchFieldException propagates to the caller.
                field = lookupConnectivityManager.getClass().getDeclaredField("mService");
            } catch (NoSuchFieldException e) {
                field = lookupConnectivityManager.getClass().getDeclaredField("mServiceEx");
            }
            // setAccessible allows the non-public field to be read. The value is returned as it
            // is.
            field.setAccessible(true);
            Object obj = field.get(lookupConnectivityManager);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "get(connectivityManager)");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "serviceField.apply {\n   …et(connectivityManager) }");
            return obj;
        }
        // A missing ConnectivityManager ends here with an unchecked exception rather than a null
        // return.
        throw new RuntimeException("couldn't get tether status");
    }

    private static final ResultReceiver buildReceiver(final io.reactivex.subjects.SingleSubject<Result> subject) {
        // onReceiveResult runs on RxUtils.handler's looper. That looper must not be the thread
        // blocked in blockingGet, or the result could never be delivered.
        ResultReceiver resultReceiver = new ResultReceiver(RxUtils.handler) {
            @Override
            protected void onReceiveResult(int i, Bundle bundle) {
                super.onReceiveResult(i, bundle);
                // Code 0 completes the subject with success, and any other code becomes a
                // MessageError quoting describeError. For example, 3 gives couldn't enable tether:
                // "Unsupported". A SingleSubject keeps only its first result, so later calls have
                // no effect.
                subject.onSuccess(i == 0 ? (Result) new SuccessResult() : (Result) new MessageError("couldn't enable tether: \"" + TetherHelper.getErrorMessage(i) + '\"'));
            }
        };
        return resultReceiver;
    }

    private static final Result runTetherDoers(Context context, boolean z, String str, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger, TetherDoer... tetherDoerArr) {
        // Builds a fresh TetherDoerList in the order given and returns whatever runUntilSuccess
        // produces.
        return new TetherDoerList(debugger, (TetherDoer[]) Arrays.copyOf(tetherDoerArr, tetherDoerArr.length)).runUntilSuccess();
    }

    public static final Result startTether(Context context, String action, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(debugger, "debugger");
        // Start order is ConnectivityStartTetheringV2 first, then the two receiver-based V2 doers.
        // The first doer that returns without throwing decides the result.
        return runTetherDoers(context, true, action, debugger, new ConnectivityStartTetheringV2(context), new ReceiverStartTetheringV2(context), new ReceiverStartTetheringPackageV2(context));
    }

    public static final Result stopTether(Context context, String action, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(debugger, "debugger");
        // Stop order is ConnectivityStopTetheringV1, then the mode-zero field doer, then the
        // mode-zero method doer.
        return runTetherDoers(context, false, action, debugger, new ConnectivityStopTetheringV1(context), new ModeZeroFieldTetherDoer(context), new ModeZeroMethodTetherDoer(context));
    }

    public static final Result startTetherFallback(Context context, String action, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(debugger, "debugger");
        // Fallback start uses the V1 counterparts in the same order: connectivity first, then the
        // two receiver-based doers.
        return runTetherDoers(context, true, action, debugger, new ConnectivityStartTetheringV1(context), new ReceiverStartTetheringV1(context), new ReceiverStartTetheringPackage(context));
    }

    public static final Result stopTetherFallback(Context context, String action, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> debugger) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(debugger, "debugger");
        // Fallback stop tries the mode-one doers: connectivity, then field, then method.
        return runTetherDoers(context, false, action, debugger, new ModeOneConnectivityTetherDoer(context), new ModeOneFieldTetherDoer(context), new ModeOneMethodTetherDoer(context));
    }

    private static final String describeError(int i) {
        String str;
        // Codes 0 to 11 map to fixed labels, and any other value, including a negative one, maps
        // to the unknown-error label. For example, 11 gives Provision Failed.
        switch (i) {
            case 0:
                str = "OK";
                break;
            case 1:
                str = "Unkonwn Iface";
                break;
            case 2:
                str = "Service Unavailable";
                break;
            case 3:
                str = "Unsupported";
                break;
            case 4:
                str = "Unavailable Iface";
                break;
            case 5:
                str = "Master Error";
                break;
            case 6:
                str = "Tether Iface Error";
                break;
            case 7:
                str = "Untether Iface Rrror";
                break;
            case 8:
                str = "Enable NAT Error";
                break;
            case 9:
                str = "Disable NAT Error";
                break;
            case 10:
                str = "Iface Configuration Error";
                break;
            case 11:
                str = "Provision Failed";
                break;
            default:
                str = "Unkown error";
                break;
        }
        return str;
    }

    private static final Class<?> lookupIConnectivityManagerClass() {
        kotlin.Lazy lazy = iConnectivityManagerClass$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[0];
        // The first read runs IConnectivityManagerClassLookup and later reads return the cached
        // Class. A lookup that threw is attempted again on the next read.
        return (Class) lazy.getValue();
    }

    private static final Class<?> lookupOnStartTetheringCallbackClass() {
        kotlin.Lazy lazy = onStartTetheringCallbackClass$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[1];
        // This resolves the callback class that the tethering proxy is built from, with the same
        // caching as above.
        return (Class) lazy.getValue();
    }

    /**
     * Describes the two lazily delegated properties by name and getter signature. The lookups
     * index this array as 0 and 1, so its order must match them.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property0(new kotlin.jvm.internal.PropertyReference0Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinPackage(TetherHelper.class, "app_marketNoTrialRelease"), "iConnectivityManager", "getIConnectivityManager()Ljava/lang/Class;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property0(new kotlin.jvm.internal.PropertyReference0Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinPackage(TetherHelper.class, "app_marketNoTrialRelease"), "classOnStartTetheringCallback", "getClassOnStartTetheringCallback()Ljava/lang/Class;"))};
}
