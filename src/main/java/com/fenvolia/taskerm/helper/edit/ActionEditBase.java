/*
 * Base edit-screen delegate for one action's arguments, routing its Rx subscriptions through the
 * owning ActionEdit and running an access check whenever it is configured. onConfigure first lets
 * the superclass apply the action, then subscribeOnce asks the action whether it is enabled for
 * this screen and the current input. Only then does it hand RxUtils.runAndSubscribe a task that
 * waits on a root check, then on an ADB Wifi connection test, and may end by showing a permission
 * dialog. subscribeOn and subscribe share one path, so helper code and this class subscribe the
 * same way.
 */
package com.fenvolia.taskerm.helper.edit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.rx.RxUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.StartupInit;

/**
 * Edit-screen delegate for one action; every subscription goes through the ActionEdit helper's
 * subscribeSingle, which observes on the main thread.
 */
public abstract class ActionEditBase<TInput> extends ActionArgsHelper<Action, TInput, ActionEdit> {

    private final ActionEdit actionEdit;

    private final ActionBase<TInput, ?, ?> actionBase;

    public ActionEditBase(ActionEdit actionEdit, ActionBase<TInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        this.actionEdit = actionEdit;
        this.actionBase = actionBase;
    }

    public final ActionEdit getActionEdit() {
        return actionEdit;
    }

    @Override
    public <T> void subscribeOn(Single<T> input, Consumer<T> consumer) {
        // Overrides the superclass hook so subscriptions requested by shared helper code take the
        // same route as subscribe.
        subscribe(input, consumer);
    }

    public final <T> void subscribe(Single<T> input, Consumer<T> consumer) {
        actionEdit.helper.subscribeSingle(input, consumer);
    }

    @Override
    public void onConfigure(Action configurable) {
        // The superclass runs before the check, so the check sees whatever state the superclass
        // sets from the configured action.
        super.onConfigure(configurable);
        subscribeOnce();
    }

    private void subscribeOnce() {
        // When the action reports it is not enabled for this screen and input, nothing is checked
        // and no dialog appears.
        if (!actionBase.isEnabledFor(actionEdit, getInput())) {
            return;
        }

        // Shows the ADB Wifi dialog unless root or ADB Wifi is already available.
        final class RootCheckTask extends Lambda implements Function0 {
            public final void checkRoot() {
                // blockingGet waits for each result, so the checks run in order: the ADB test runs
                // only when root is refused.
                boolean isRootAllowed = StartupInit.rootObservable(getActionEdit(), false).blockingGet();
                if(isRootAllowed){
                    return;
                }

                boolean isAdbAvailable = new AdbWifiManager(getActionEdit()).testConnection().blockingGet();
                if(isAdbAvailable){
                    return;
                }

                // No consumer is supplied, so nothing here reacts to the dialog's answer.
                subscribe(DialogFactory.showAdbWifiPermission(getActionEdit()), null);
            }

            @Override
            public Object invoke() {
                checkRoot();
                return Unit.INSTANCE;
            }

            RootCheckTask() {
                // Arity 0 matches Function0's no-argument invoke.
                super(0);
            }
        }

        RxUtils.runAndSubscribe(new RootCheckTask());

    }
}
