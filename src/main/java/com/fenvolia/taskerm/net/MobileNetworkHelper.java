/*
 * Sets the preferred mobile network type through a shell "service call phone" command. The
 * transaction number for that call is read by reflection from the telephony service's binder
 * classes. setNetworkType runs the command on a background thread and yields its Result.
 */
package com.fenvolia.taskerm.net;

import android.content.Context;

import com.fenvolia.taskerm.adb.ShellCommandKt;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ReflectionHelper;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;

import java.lang.reflect.Method;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Both lazy values are resolved by reflection on first use and then reused.
 */
public final class MobileNetworkHelper {
   private final Lazy<Object> iTelephony$delegate;
   private final Lazy<Integer> transactionCodeForNetworkType$delegate;
   private final Context context;

   private final Object getITelephony() {
      return this.iTelephony$delegate.getValue();
   }

   /**
    * The first call resolves the binder and then the constant. Kotlin's lazy keeps nothing when
    * its initializer throws, so a failed lookup is tried again on the next call.
    */
   public final Integer getTransactionCode() {
      return this.transactionCodeForNetworkType$delegate.getValue();
   }

   /**
    * The code is read inside the lambda, so the reflection runs only when the background work
    * runs, and any failure surfaces there.
    */
   public final Single<Result> setNetworkType(final MobileNetworkType type, final int subId) {
      // For subId 1 and _4G this runs "service call phone <code> i32 1 i32 11" off the calling
      // thread.
      return RxUtils.runSingleInBackground(() -> ShellCommandKt.runCommand(
            "service call phone " + this.getTransactionCode() + " i32 " + subId + " i32 " + type.getCode(),
            this.context));
   }

   public MobileNetworkHelper(Context context) {
      this.context = context;
      // the hidden ITelephony binder behind the telephony system service
      this.iTelephony$delegate = LazyKt.lazy(() -> {
         try {
            // "phone" is the telephony service name, so this returns the TelephonyManager.
            Object telephonyManager = this.context.getSystemService("phone");
            // The method is not public, so it is looked up as declared and made accessible.
            Method method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            return method.invoke(telephonyManager);
         } catch (Throwable e) {
            // sneakyThrow never returns, and the throw only lets the lambda end without a value.
            throw sneakyThrow(e);
         }
      });
      // the transaction code constant lives on the class declaring the binder's proxy class
      this.transactionCodeForNetworkType$delegate = LazyKt.lazy(() -> ((Number) ReflectionHelper.getStaticField(
            this.getITelephony().getClass().getDeclaringClass(), "TRANSACTION_setPreferredNetworkType", null, true, 2,
            null)).intValue());
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the cast checks nothing and the original throwable propagates unwrapped.
      throw (T) thrown;
   }
}
