/*
 * Builds a Completable through RxUtils.runCompletableInBackground. It first stores the
 * secondary-app setting, then enables or disables the ActivitySecondaryApp component to match.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.settings.SettingsUtils;

public final class SecondaryAppSetupKt {

  public static final io.reactivex.Completable enableSecondaryApp(final Context receiver$0,
      final boolean enable) {
    class SecondaryAppAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

      public final void execute() {
        SettingsUtils.setSecondaryAppEnabled(receiver$0, enable);
        // blockingAwait makes execute wait for the component change and rethrow its error, so the
        // action does not return before the change is done.
        ContextUtils.enableActivity(receiver$0, ActivitySecondaryApp.class, enable).blockingAwait();
      }


      SecondaryAppAction() {
        super(0);
      }


      @Override
      public Object invoke() {
        execute();
        return kotlin.Unit.INSTANCE;
      }
    }
    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) new SecondaryAppAction();
    return RxUtils.runCompletableInBackground(action);
  }
}
