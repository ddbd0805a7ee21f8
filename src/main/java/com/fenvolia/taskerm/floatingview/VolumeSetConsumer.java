/*
 * An RxJava Consumer that plays a tone for each volume-setting change and then increments a
 * counter it shares with BubbleStartStop's toggle.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.securesettings.SecureSettingChange;

import net.ixletro.android.taskerm.TonePlayer;

final class VolumeSetConsumer<T> implements Consumer {
   final Ref.IntRef count;

   public final void onVolumeSet(SecureSettingChange it) {
      Intrinsics.checkNotNullParameter(it, "it");
      short span = 50;
      (new TonePlayer(8000 / this.count.element, 100, span)).play(3);
      ++this.count.element;
   }

   VolumeSetConsumer(Ref.IntRef count) {
      this.count = count;
   }

   @Override
   public void accept(Object value) {
      this.onVolumeSet((SecureSettingChange)value);
   }
}
