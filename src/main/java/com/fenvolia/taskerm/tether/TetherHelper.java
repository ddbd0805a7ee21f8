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

/**
 * Entry points for starting and stopping tethering. Each entry point tries an ordered list of
 * doers until one succeeds.
 */
public final class TetherHelper {

    private static final b.d_2 iConnectivityManagerClass$delegate;

    private static final b.d_2 onStartTetheringCallbackClass$delegate;

    static {
        // Both class lookups are lazy, so Class.forName runs only on first use. A missing class
        // fails that call, not class init.
        iConnectivityManagerClass$delegate = b.e_2.a((b.f.a.a_2) IConnectivityManagerClassLookup.INSTANCE);
        onStartTetheringCallbackClass$delegate = b.e_2.a((b.f.a.a_2) OnStartTetheringCallbackClassLookup.INSTANCE);
    }

    public static final ResultReceiver createReceiver(final a.a.k.c_2 subject) {
        return buildReceiver(subject);
    }

    public static final Class getIConnectivityManagerClass() {
        return lookupIConnectivityManagerClass();
    }

    public static final Object getTetherService(Context context) throws IllegalAccessException, NoSuchFieldException {
        return readServiceField(context);
    }

    public static final Object createStartCallback(Context context, b.f.a.b_2 callback) throws IOException {
        return createTetheringProxy(context, callback);
    }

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
    private static final Object createTetheringProxy(Context context, final b.f.a.b_2<? super Integer, b.o> callback) throws IOException {
        return com.android.b.e.a_2.a(lookupOnStartTetheringCallbackClass()).a(context.getCacheDir()).a((InvocationHandler) new InvocationHandler() {
            public final void dispatchCallback(Object obj, Method method, Object[] objArr) {
                b.f.b.k.a(method, "method");
                String name = method.getName();
                if (name != null) {
                    // A switch on hashCode still needs equals, since different names can share a
                    // hash.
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
                // Any other method call on the proxy, including Object methods, is also reported
                // as 2.
                callback.invoke(2);
            }

            @Override
            public Object invoke(Object obj, Method method, Object[] objArr) {
                dispatchCallback(obj, method, objArr);
                // Callback methods return void, so the proxy's return value is not used.
                return b.o.a;
            }
        }).a();
    }

    private static final ConnectivityManager lookupConnectivityManager(Context context) {
        // Null when the service is absent, and readServiceField treats that as failure.
        return (ConnectivityManager) context.getSystemService("connectivity");
    }

    private static final Object readServiceField(Context context) throws IllegalAccessException, NoSuchFieldException {
        Field field;
        ConnectivityManager lookupConnectivityManager = lookupConnectivityManager(context);
        if (lookupConnectivityManager != null) {
            try {
                // Some builds name the binder field mServiceEx instead of mService, so both are
                // tried. If both are missing, the second NoSuchFieldException propagates.
                field = lookupConnectivityManager.getClass().getDeclaredField("mService");
            } catch (NoSuchFieldException e) {
                field = lookupConnectivityManager.getClass().getDeclaredField("mServiceEx");
            }
            // Private field, so access has to be forced before reading.
            field.setAccessible(true);
            Object obj = field.get(lookupConnectivityManager);
            b.f.b.k.a(obj, "get(connectivityManager)");
            b.f.b.k.a(obj, "serviceField.apply {\n   …et(connectivityManager) }");
            return obj;
        }
        throw new RuntimeException("couldn't get tether status");
    }

    private static final ResultReceiver buildReceiver(final a.a.k.c_2<Result> subject) {
        // Callbacks are posted on RxUtils.handler, so the thread that blocks on the subject must
        // not be that handler's thread.
        ResultReceiver resultReceiver = new ResultReceiver(RxUtils.handler) {
            @Override
            protected void onReceiveResult(int i, Bundle bundle) {
                super.onReceiveResult(i, bundle);
                // Code 0 means success. Any other code becomes an error naming describeError's
                // text, for example 3 gives "Unsupported".
                subject.d_(i == 0 ? (Result) new SuccessResult() : (Result) new MessageError("couldn't enable tether: \"" + TetherHelper.getErrorMessage(i) + '\"'));
            }
        };
        return resultReceiver;
    }

    /**
     * z and str are accepted but unused. The order of the doers is the order in which they are
     * tried.
     */
    private static final Result runTetherDoers(Context context, boolean z, String str, b.f.a.b_2<? super String, b.o> debugger, TetherDoer... tetherDoerArr) {
        return new TetherDoerList(debugger, (TetherDoer[]) Arrays.copyOf(tetherDoerArr, tetherDoerArr.length)).runUntilSuccess();
    }

    public static final Result startTether(Context context, String action, b.f.a.b_2<? super String, b.o> debugger) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(action, "action");
        b.f.b.k.b(debugger, "debugger");
        // Start attempts use the V2 doers. startTetherFallback uses the V1 set.
        return runTetherDoers(context, true, action, debugger, new ConnectivityStartTetheringV2(context), new ReceiverStartTetheringV2(context), new ReceiverStartTetheringPackageV2(context));
    }

    public static final Result stopTether(Context context, String action, b.f.a.b_2<? super String, b.o> debugger) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(action, "action");
        b.f.b.k.b(debugger, "debugger");
        // Stop tries the mode 0 doers. stopTetherFallback tries the mode 1 doers.
        return runTetherDoers(context, false, action, debugger, new ConnectivityStopTetheringV1(context), new ModeZeroFieldTetherDoer(context), new ModeZeroMethodTetherDoer(context));
    }

    public static final Result startTetherFallback(Context context, String action, b.f.a.b_2<? super String, b.o> debugger) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(action, "action");
        b.f.b.k.b(debugger, "debugger");
        return runTetherDoers(context, true, action, debugger, new ConnectivityStartTetheringV1(context), new ReceiverStartTetheringV1(context), new ReceiverStartTetheringPackage(context));
    }

    public static final Result stopTetherFallback(Context context, String action, b.f.a.b_2<? super String, b.o> debugger) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(action, "action");
        b.f.b.k.b(debugger, "debugger");
        return runTetherDoers(context, false, action, debugger, new ModeOneConnectivityTetherDoer(context), new ModeOneFieldTetherDoer(context), new ModeOneMethodTetherDoer(context));
    }

    private static final String describeError(int i) {
        String str;
        // Codes 0 to 11 have text, and anything else, negatives included, falls to the default.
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
        b.d_2 lazy = iConnectivityManagerClass$delegate;
        // The property entry is fetched but not used, and only the lazy value matters.
        b.i.g property = $$delegatedProperties[0];
        return (Class) lazy.b();
    }

    private static final Class<?> lookupOnStartTetheringCallbackClass() {
        b.d_2 lazy = onStartTetheringCallbackClass$delegate;
        b.i.g property = $$delegatedProperties[1];
        return (Class) lazy.b();
    }

    /**
     * The array order must match the indices 0 and 1 used by the two lookups above.
     */
    static final b.i.g[] $$delegatedProperties = {(b.i.g) b.f.b.x.a(new b.f.b.t(b.f.b.x.a(TetherHelper.class, "app_marketNoTrialRelease"), "iConnectivityManager", "getIConnectivityManager()Ljava/lang/Class;")), (b.i.g) b.f.b.x.a(new b.f.b.t(b.f.b.x.a(TetherHelper.class, "app_marketNoTrialRelease"), "classOnStartTetheringCallback", "getClassOnStartTetheringCallback()Ljava/lang/Class;"))};
}
