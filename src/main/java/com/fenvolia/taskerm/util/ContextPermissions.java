/*
 * Gathers Context and Service helpers that choose behaviour from two numbers: the device SDK level
 * from AndroidVersions, and the version code that ContextUtils.getTaskerAppVersionCode reports for
 * the context. The start helpers pick between a plain service start, a foreground service start
 * and a start routed through an activity, and they log and swallow the failures of each route. The
 * notification helpers build a placeholder notification on the channel id "quick" and use it to
 * put a Service in the foreground, so every piece that touches that channel must use the same id
 * string.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.notification.ConfigureChannelNotificationAction;
import com.fenvolia.taskerm.notification.NotificationActionBase;
import com.fenvolia.taskerm.notification.NotificationChannelHelper;
import com.fenvolia.taskerm.notification.NotificationChannelInfo;
import com.fenvolia.taskerm.notification.TaskerNotification;

import net.ixletro.android.taskerm.Logger;

public final class ContextPermissions {

  /**
   * Inclusive compare of the reported version code; for example, code 26 with minVersionCode 26
   * gives true. isApiBelow is its exact negation for the same number.
   */
  public static final boolean isApiAtLeast(Context receiver$0, int minVersionCode) {
    return ContextUtils.getTaskerAppVersionCode(receiver$0) >= minVersionCode;
  }


  public static final boolean isApiBelow(Context receiver$0, int maxVersionCode) {
    return ContextUtils.getTaskerAppVersionCode(receiver$0) < maxVersionCode;
  }


  /**
   * Apps that target versions before Nougat may still hand out file Uris.
   */
  public static final boolean shouldUseFileUris(Context receiver$0) {
    return ContextPermissions.isApiBelow(receiver$0, 24);
  }

  /**
   * The app's own check of the overlay permission, before the platform's.
   */
  public static final boolean hasOverlayPermission(Context receiver$0) {
    return ContextUtils.hasPermission(receiver$0, Manifest.permission.SYSTEM_ALERT_WINDOW);
  }

  public static final boolean isBeforeMarshmallow(Context receiver$0) {
    return ContextPermissions.isApiBelow(receiver$0, 23);
  }


  public static final boolean isOreoOrLater(Context receiver$0) {
    return ContextPermissions.isApiAtLeast(receiver$0, 26);
  }


  public static final boolean isBeforeOreo(Context receiver$0) {
    return ContextPermissions.isApiBelow(receiver$0, 26);
  }


  public static final boolean isBeforePie(Context receiver$0) {
    return ContextPermissions.isApiBelow(receiver$0, 28);
  }


  /**
   * Without channel support it calls startService and returns null. Otherwise, with
   * tryServiceFirst, a non-null ComponentName from startService ends the call with null, while a
   * null result or an Exception goes on to the fallback; without tryServiceFirst the fallback runs
   * at once. The fallback either calls startForegroundService directly, logging any error and
   * returning null, or, with tryWithActivity, returns the Disposable of an activity-based start.
   */
  @TargetApi(26)
  public static final io.reactivex.disposables.Disposable startForegroundOrService(final Context context,
      final Intent intent, int targetAppVersion, boolean tryServiceFirst,
      final boolean tryWithActivity) {
    if (!AndroidVersions.helper.canUseChannels(context, targetAppVersion)) {
      context.startService(intent);
      return null;
    } else {
      class ForegroundStartAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

        public final io.reactivex.disposables.Disposable startOrFallback() {
          if (!tryWithActivity) {
            try {
              context.startForegroundService(intent);
            } catch (Throwable e) {
              Logger.logErrorException("Api",
                  "tryActivityAndIfNotDoInForeground !tryWithActivity", e);
            }

            return null;
          } else {
            class ShowActivityStartAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

              public final Single<ComponentName> startServiceFromActivity(
                  Activity receiver$0) {
                return Single.just(receiver$0.startService(intent));
              }


              ShowActivityStartAction() {
                super(1);
              }


              @Override
              public Object invoke(Object activity) {
                return this.startServiceFromActivity((Activity) activity);
              }
            }
            // The activity route wraps startService's ComponentName in a Single, and
            // NoOpComponentConsumer discards it on success.
            kotlin.jvm.functions.Function1 action = (kotlin.jvm.functions.Function1) (new ShowActivityStartAction());
            // if the activity route fails, fall back to a foreground service start
            return ContextUtils.runWithActivity(context, action)
                .subscribe((io.reactivex.functions.Consumer) NoOpComponentConsumer.INSTANCE, (io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
                  public final void onError(Throwable it) {
                    try {
                      context.startForegroundService(intent);
                    } catch (Throwable e) {
                      Logger.logErrorException("Api",
                          "tryActivityAndIfNotDoInForeground tryWithActivity", e);
                    }

                  }

                  @Override
                  public void accept(Object error) {
                    onError((Throwable) error);
                  }
                }));
          }
        }

        @Override
        public Object invoke() {
          return startOrFallback();
        }


        ForegroundStartAction() {
          super(0);
        }
      }
      ForegroundStartAction startOrFallback = new ForegroundStartAction();
      if (!tryServiceFirst) {
        return startOrFallback.startOrFallback();
      } else {
        try {
          ComponentName component = context.startService(intent);
          if (component != null) {
            // A non-null component means the service was found and started, so there is no
            // fallback and nothing to dispose.
            return null;
          }
        } catch (Exception ignored) {
        }

        // Reached when startService returned null or threw an Exception; other Throwables are not
        // caught here.
        return startOrFallback.startOrFallback();
      }
    }
  }

  // Default-arguments variant: each set bit in defaultsMask selects the default value
  @TargetApi(26)
  public static io.reactivex.disposables.Disposable startForegroundOrService$default(Context context, Intent intent,
      int targetAppVersion, boolean tryServiceFirst, boolean tryWithActivity, int defaultsMask,
      Object marker) {
    // Bit 4 replaces targetAppVersion with the context's reported version code, and bits 8 and 16
    // reset the two flags to false. For example, mask 24 keeps the given version and clears both
    // flags.
    if ((defaultsMask & 4) != 0) {
      targetAppVersion = ContextUtils.getTaskerAppVersionCode(context);
    }

    if ((defaultsMask & 8) != 0) {
      tryServiceFirst = false;
    }

    if ((defaultsMask & 16) != 0) {
      tryWithActivity = false;
    }

    return startForegroundOrService(context, intent, targetAppVersion, tryServiceFirst,
        tryWithActivity);
  }

  /**
   * Mask 24 forces both flags to false. The result is a direct foreground start, or a plain
   * startService when channels are unavailable.
   */
  @TargetApi(26)
  public static final io.reactivex.disposables.Disposable startForegroundOrServiceDefault(Context receiver$0,
      Intent intent, int targetAppVersion) {
    return startForegroundOrService$default(receiver$0, intent, targetAppVersion, false, false,
        24, (Object) null);
  }

  /**
   * Mask 16 forces only tryWithActivity to false, so a null or failed startService leads straight
   * to startForegroundService.
   */
  @TargetApi(26)
  public static final io.reactivex.disposables.Disposable startForegroundOrServiceWithFlag(Context receiver$0,
      Intent intent, int targetAppVersion, boolean tryServiceFirst) {
    return startForegroundOrService$default(receiver$0, intent, targetAppVersion, tryServiceFirst,
        false, 16, (Object) null);
  }

  /**
   * Completes at once when supportsNotificationChannels is false. Otherwise it builds the
   * placeholder notification through TaskerNotification with a ConfigureChannelNotificationAction
   * for "quick". It then puts the service in the foreground, using the service's hashCode as id,
   * and drops the mapped value; errors from getNotification pass through.
   */
  @TargetApi(26)
  public static final io.reactivex.Completable showQuickNotification(final Service service) {
    Context context = (Context) service;
    io.reactivex.Completable completable;
    if (!supportsNotificationChannels(context)) {
      completable = io.reactivex.Completable.complete();
      return completable;
    } else {
      completable = (new TaskerNotification(context, null, null,
          null, null, null, false, null,
          null, null, null, 0, 0L,
          (NotificationActionBase) (new ConfigureChannelNotificationAction(context, "quick")),
          false, false, null, null, null,
          placeholderInfo(), 516094, null)).getNotification()
          .map((io.reactivex.functions.Function) (new io.reactivex.functions.Function() {
            public final void onNotification(Notification it) {
              // startForegroundCompat catches its own exceptions, so a failed foreground start
              // still lets the Completable complete.
              ContextPermissions.startForegroundCompat(service, service.hashCode(), it);
            }


            @Override
            public Object apply(Object notification) {
              this.onNotification((Notification) notification);
              return kotlin.Unit.INSTANCE;
            }
          })).ignoreElement();
      return completable;
    }
  }

  /**
   * Any Exception from startForeground is logged under "Api" and swallowed, so callers never see
   * the failure.
   */
  public static final void startForegroundCompat(Service receiver$0, int id,
      Notification notification) {
    try {
      receiver$0.startForeground(id, notification);
    } catch (Exception e) {
      Logger.logErrorException("Api", "Can't start foreground", (Throwable) e);
    }

  }


  /**
   * Channel description shared by showQuickNotification and createQuickChannel; its id must match
   * the "quick" used by the other helpers.
   */
  private static final NotificationChannelInfo placeholderInfo() {
    return new NotificationChannelInfo("quick", "Placeholder - Please Disable",
        "Placeholder notifications. Please disable.", 5, null, new long[]{0L}, false, null,
        false, null, null, 2000, null);
  }


  private static final NotificationChannel createQuickChannel(Context receiver$0) {
    return placeholderInfo().createChannel(receiver$0);
  }

  @TargetApi(26)
  public static final void startPlaceholderForegroundById(Service receiver$0,
      String id) {
    // The id string's hashCode becomes the notification id, so equal strings give the same id; for
    // example, "a" gives 97.
    startPlaceholderForeground(receiver$0, id.hashCode());
  }

  /**
   * Builds the notification on channel "quick", and tapping it opens that channel's settings. If
   * the PendingIntent cannot be created, the notification simply has no content intent.
   */
  public static final Notification createPlaceholderNotification(Context receiver$0) {
    Notification.Builder notificationBuilder = (new Notification.Builder(receiver$0, "quick"))
        .setContentTitle((CharSequence) "Useless Notification").setContentText(
            (CharSequence) "Tap to disable. You don't need these.").setSmallIcon(
            ContextUtils.getDefaultStatusBarIcon(receiver$0));

    PendingIntent createChannelSettings;
    try {
      createChannelSettings = PendingIntent
          .getActivity(receiver$0, 0, NotificationChannelHelper
              .createChannelSettingsIntent(receiver$0.getPackageName(), "quick"), 0);
    } catch (Throwable e) {
      createChannelSettings = null;
    }

    Notification.Builder builderWithIntent = notificationBuilder.setContentIntent(createChannelSettings);
    // The returned channel is not used; createChannel runs for the "quick" channel before the
    // notification is built.
    createQuickChannel(receiver$0);
    Notification notification = builderWithIntent.build();
    return notification;
  }


  @TargetApi(26)
  public static final void startPlaceholderForeground(Service receiver$0, int id) {
    Context context = (Context) receiver$0;
    // Without channel support nothing is started, and the service is left as it was.
    if (!supportsNotificationChannels(context)) {
      return;
    }

    startForegroundCompat(receiver$0, id, createPlaceholderNotification(context));
  }

  /**
   * Before SDK 26 this reports false. From 26 on, a null channel lookup counts as enabled, and an
   * existing channel defers to NotificationChannelHelper.isChannelEnabled.
   */
  @TargetApi(26)
  public static final boolean isQuickChannelEnabled(Context receiver$0) {
    if (AndroidVersions.helper.isBeforeOreo()) {
      return false;
    } else {
      NotificationChannel channel = NotificationChannelHelper
          .getNotificationChannel(receiver$0, "quick");
      return channel != null ?
          NotificationChannelHelper.isChannelEnabled(channel) : true;
    }
  }

  /**
   * Needs both the device SDK and the reported version code at 26 or more; for example, an SDK 28
   * device with code 25 gives false.
   */
  public static final boolean supportsNotificationChannels(Context receiver$0) {
    return AndroidVersions.helper.isSdkAtLeast(26)
        && ContextUtils.getTaskerAppVersionCode(receiver$0) >= 26;
  }

  /**
   * Removes the foreground state together with its notification. An Exception is logged under the
   * given tag with its message instead of being thrown.
   */
  public static final void stopForegroundWithTag(Service receiver$0,
      String tag) {
    try {
      receiver$0.stopForeground(true);
    } catch (Exception e) {
      Logger.logError(tag, "stopForeground: " + e.getMessage());
    }

  }
}
