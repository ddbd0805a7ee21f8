/*
 * Registers three broadcast receivers dynamically on MonitorService and unregisters them again.
 * Each receiver is a single lazily created instance, so registration and unregistration act on the
 * same object. registerReceivers builds an IntentFilter for each action group, optionally adjusted
 * by a configurer that adds a data scheme, and delivers broadcasts on a shared handler; it
 * registers nothing on recent SDK levels or restricted devices. unregisterReceivers removes each
 * receiver once and logs failures instead of throwing.
 */
package com.fenvolia.taskerm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.ReceiverStaticAlwaysOn;
import net.ixletro.android.taskerm.ReceiverStaticInternal;
import net.ixletro.android.taskerm.ReceiverStaticRunTasks;

public final class StaticReceivers {
    /**
     * Its handler is passed to every registerReceiver call, so onReceive for all three receivers
     * runs on that handler's thread rather than on the main thread.
     */
    private static final DefaultLazyHandlerWorker receiverLog = HandlerKt.defaultHandlerWorker("StaticReceiver");

    /**
     * Reading the lazy getters here creates any receiver not yet built, so unregistering before
     * any registration still has instances to work with.
     */
    private static final NamedReceiver[] createReceivers() {
        NamedReceiver[] receivers = new NamedReceiver[]{new NamedReceiver("alwaysOn", (BroadcastReceiver)getAlwaysOnReceiver()), new NamedReceiver("internal", (BroadcastReceiver)getInternalReceiver()), new NamedReceiver("runTasks", (BroadcastReceiver)getRunTasksReceiver())};
        return receivers;
    }

    /**
     * configure runs after all actions are added, so it can add data constraints to the finished
     * filter; passing null leaves the filter as actions only.
     */
    private static final void registerReceiver(MonitorService service, BroadcastReceiver receiver, String[] actions, Function1 configure) {
        IntentFilter filter = new IntentFilter();
        String[] arr = actions;
        int length = actions.length;
        for(int index = 0; index < length; ++index) {
            String action = arr[index];
            filter.addAction(action);
        }

        if(configure != null) {
            configure.invoke(filter);
        }

        // A null permission means senders need no permission to reach this registration.
        service.registerReceiver(receiver, filter, (String)null, receiverLog.getHandler());

    }

    private static final void registerAlwaysOn(MonitorService service, String[] actions, Function1 configure) {
        registerReceiver(service, (BroadcastReceiver)getAlwaysOnReceiver(), actions, configure);
    }

    /**
     * Bit 2 of the mask drops configure to null, standing in for a default argument; the other two
     * masked variants below behave the same way.
     */
    static void registerAlwaysOnDefault(MonitorService service, String[] actions, Function1 configure, int mask, Object marker) {
        if((mask & 2) != 0) {
            configure = (Function1) null;
        }

        registerAlwaysOn(service, actions, configure);
    }

    private static final void registerInternal(MonitorService service, String[] actions, Function1 configure) {
        registerReceiver(service, (BroadcastReceiver)getInternalReceiver(), actions, configure);
    }

    static void registerInternalDefault(MonitorService service, String[] actions, Function1 configure, int mask, Object marker) {
        if((mask & 2) != 0) {
            configure = (Function1) null;
        }

        registerInternal(service, actions, configure);
    }

    private static final void registerRunTasks(MonitorService service, String[] actions, Function1 configure) {
        registerReceiver(service, (BroadcastReceiver)getRunTasksReceiver(), actions, configure);
    }

    static void registerRunTasksDefault(MonitorService service, String[] actions, Function1 configure, int mask, Object marker) {
        if((mask & 2) != 0) {
            configure = (Function1) null;
        }

        registerRunTasks(service, actions, configure);
    }

    public static final void registerReceivers(MonitorService service) {
        Intrinsics.checkNotNullParameter(service, "receiver$0");
        // Both checks must be false for anything to be registered; otherwise the method returns
        // having registered nothing, and no log line is written.
        if(!SdkLevel.isRecentSdk() && !DeviceChecks.isRestricted((Context)service)) {
            Logger.logInfo("M", "static receivers");
            // Package broadcasts carry a package: data URI, and a filter with no data scheme only
            // matches intents without data, so the package scheme is needed for these broadcasts
            // to arrive.
            registerAlwaysOn(service, new String[]{"android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REPLACED", "android.intent.action.PACKAGE_REMOVED"}, (Function1)PackageFilterConfigurer.instance);
            // MY_PACKAGE_REPLACED carries no data, so it gets its own filter without a scheme.
            registerAlwaysOn(service, new String[]{"android.intent.action.MY_PACKAGE_REPLACED"}, (Function1)null);
            // The USB attach and detach actions share one plain filter on the same receiver.
            registerAlwaysOn(service, new String[]{"android.hardware.usb.action.USB_DEVICE_ATTACHED", "android.hardware.usb.action.USB_DEVICE_DETACHED", "android.hardware.usb.action.USB_ACCESSORY_ATTACHED", "android.hardware.usb.action.USB_ACCESSORY_DETACHED"}, (Function1)null);
            registerInternal(service, new String[]{"com.twofortyfouram.locale.intent.action.REQUEST_QUERY", "android.intent.action.DATE_CHANGED"}, (Function1)null);
            // There are two filters for the same action: this one matches intents with no data,
            // and the next one matches intents whose data uses the id scheme.
            registerRunTasks(service, new String[]{"net.ixletro.android.tasker.ACTION_TASK"}, (Function1)null);
            registerRunTasks(service, new String[]{"net.ixletro.android.tasker.ACTION_TASK"}, (Function1)IdFilterConfigurer.instance);
        }
    }

    public static final void unregisterReceivers(MonitorService service) {
        Intrinsics.checkNotNullParameter(service, "receiver$0");
        // One unregisterReceiver call removes every filter registered for that receiver, so each
        // receiver appears once here even though alwaysOn and runTasks were registered several
        // times.
        NamedReceiver[] receivers = createReceivers();
        int count = receivers.length;

        for(int index = 0; index < count; ++index) {
            NamedReceiver receiver = receivers[index];

            try {
                // Unregistering a receiver that was never registered, as when registerReceivers
                // skipped registration, throws. The catch logs it with the tag and moves on, so
                // the remaining receivers are still removed.
                service.unregisterReceiver(receiver.getReceiver());
            } catch (Exception e) {
                Logger.logErrorException("M", "Couldn't unregister static receiver " + receiver.getTag(), (Throwable)e);
            }
        }

    }

    private static final class PackageFilterConfigurer extends Lambda implements Function1 {
        public static final PackageFilterConfigurer instance = new PackageFilterConfigurer();

        /**
         * Runs through invoke when registerReceivers passes this configurer for the package-change
         * filter.
         */
        public final void addPackageScheme(IntentFilter filter) {
            Intrinsics.checkNotNullParameter(filter, "receiver$0");
            filter.addDataScheme("package");
        }


        PackageFilterConfigurer() {
            super(1);
        }

        @Override
        public Object invoke(Object filter) {
            this.addPackageScheme((IntentFilter)filter);
            // Function1 must return a value, so the Unit singleton is returned.
            return Unit.INSTANCE;
        }

    }

    private static final class IdFilterConfigurer extends Lambda implements Function1 {
        public static final IdFilterConfigurer instance = new IdFilterConfigurer();

        public final void addIdScheme(IntentFilter filter) {
            Intrinsics.checkNotNullParameter(filter, "receiver$0");
            // Intents whose data is an id: URI match only filters that declare this scheme.
            filter.addDataScheme("id");
        }


        IdFilterConfigurer() {
            super(1);
        }

        @Override
        public Object invoke(Object filter) {
            this.addIdScheme((IntentFilter)filter);
            return Unit.INSTANCE;
        }
    }

    private static final class AlwaysOnReceiverProvider extends Lambda implements Function0 {
        public static final AlwaysOnReceiverProvider instance = new AlwaysOnReceiverProvider();

        /**
         * Its Lazy calls each provider at most once, which gives one receiver instance for the
         * life of the process.
         */
        public final ReceiverStaticAlwaysOn create() {
            return new ReceiverStaticAlwaysOn();
        }


        AlwaysOnReceiverProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

    }

    private static final class InternalReceiverProvider extends Lambda implements Function0 {
        public static final InternalReceiverProvider instance = new InternalReceiverProvider();

        public final ReceiverStaticInternal create() {
            return new ReceiverStaticInternal();
        }

        InternalReceiverProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

    }

    private static final class RunTasksReceiverProvider extends Lambda implements Function0 {
        public static final RunTasksReceiverProvider instance = new RunTasksReceiverProvider();

        public final ReceiverStaticRunTasks create() {
            return new ReceiverStaticRunTasks();
        }

        RunTasksReceiverProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

    }

    /**
     * Property references for the three lazy receivers, indexed 0 alwaysOn, 1 internal and 2
     * runTasks; the getters below read them by these indices.
     */
    static final kotlin.reflect.KProperty[] receiverProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(StaticReceivers.class, "app_marketNoTrialRelease"), "alwaysOn", "getAlwaysOn()Lnet/ixletro/android/taskerm/ReceiverStaticAlwaysOn;")), (kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(StaticReceivers.class, "app_marketNoTrialRelease"), "internal", "getInternal()Lnet/ixletro/android/taskerm/ReceiverStaticInternal;")), (kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(StaticReceivers.class, "app_marketNoTrialRelease"), "runTasks", "getRunTasks()Lnet/ixletro/android/taskerm/ReceiverStaticRunTasks;"))};
    /**
     * LazyKt.lazy without a mode synchronizes initialization, so concurrent first accesses still
     * end up with a single instance.
     */
    private static final Lazy alwaysOnReceiver = LazyKt.lazy((Function0)AlwaysOnReceiverProvider.instance);
    private static final Lazy internalReceiver = LazyKt.lazy((Function0)InternalReceiverProvider.instance);
    private static final Lazy runTasksReceiver = LazyKt.lazy((Function0)RunTasksReceiverProvider.instance);

    private static final ReceiverStaticAlwaysOn getAlwaysOnReceiver() {
        Lazy lazy = alwaysOnReceiver;
        kotlin.reflect.KProperty property = receiverProperties[0];
        // Returns the one cached instance; registering and unregistering depend on getting the
        // same object every time.
        return (ReceiverStaticAlwaysOn)lazy.getValue();
    }

    private static final ReceiverStaticInternal getInternalReceiver() {
        Lazy lazy = internalReceiver;
        kotlin.reflect.KProperty property = receiverProperties[1];
        return (ReceiverStaticInternal)lazy.getValue();
    }

    private static final ReceiverStaticRunTasks getRunTasksReceiver() {
        Lazy lazy = runTasksReceiver;
        kotlin.reflect.KProperty property = receiverProperties[2];
        return (ReceiverStaticRunTasks)lazy.getValue();
    }

}
