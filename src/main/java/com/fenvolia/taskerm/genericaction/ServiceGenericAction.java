/*
 * IntentService that runs generic actions delivered by Intent on its worker thread. For each
 * Intent it posts a placeholder foreground notification, subscribes a quick notification through
 * the lazily created ServicePermissionHelper, and runs an ActionRunner synchronously. The helper
 * is disposed in onDestroy. onCreate also applies the app theme, passing any failure to
 * RxUtils.handleError so creation continues.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.helper.ServicePermissionHelper;
import com.fenvolia.taskerm.helper.SubscriptionHelper;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextPermissions;

import net.ixletro.android.taskerm.ThemeUtils;

public final class ServiceGenericAction extends IntentService {
    private final Lazy helperLazy = LazyKt.lazy(new HelperLoader());

    @Override
    public void onCreate() {
        // Placed before super.onCreate and repeated in onHandleIntent, so the placeholder is
        // posted on creation and again for every Intent.
        ContextPermissions.startPlaceholderForegroundById(this, "GenericAction");
        super.onCreate();
        try {
            this.setTheme(ThemeUtils.getThemeStyle((Context) this));
        } catch (Throwable throwable) {
            RxUtils.handleError((Context) this, throwable);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ContextPermissions.startPlaceholderForegroundById(this, "GenericAction");
        // IntentService may deliver a null Intent; there is nothing to run then.
        if (intent == null) {
            return;
        }
        ActionRunner runner = new ActionRunner<>((Context) this, intent);
        Service service = (Service) this;
        ((SubscriptionHelper) this.getHelper()).subscribeCompletable(ContextPermissions.showQuickNotification(service), null);
        // The Result is not used here; ActionRunner itself reports completion or failure to
        // NotificationActionTracker.
        runner.run();
    }

    @Override
    public void onDestroy() {
        // Accessing the lazy helper here creates it if onHandleIntent never ran, then disposes it
        // before the service ends.
        this.getHelper().dispose();
        super.onDestroy();
    }

    public ServiceGenericAction() {
        super("ServiceGenericAction");
    }

    private final ServicePermissionHelper<ServiceGenericAction> getHelper() {
        return (ServicePermissionHelper<ServiceGenericAction>) this.helperLazy.getValue();
    }

    static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceGenericAction.class), "helper", "getHelper()Lcom/fenvolia/taskerm/helper/ServicePermissionHelper;"))};

    private final class HelperLoader extends Lambda<ServicePermissionHelper<ServiceGenericAction>> implements Function0<ServicePermissionHelper<ServiceGenericAction>> {

        HelperLoader() {
            super(0);
        }

        @Override
        public ServicePermissionHelper<ServiceGenericAction> invoke() {
            return createHelper();
        }

        final ServicePermissionHelper<ServiceGenericAction> createHelper() {
            return new ServicePermissionHelper<>(ServiceGenericAction.this, "GenericAction");
        }
    }
}
