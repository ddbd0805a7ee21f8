package com.fenvolia.taskerm.floatingview;

import a.a.d.e_2;

import b.f.b.k;
import b.f.b.w;

import com.fenvolia.taskerm.securesettings.SecureSettingChange;

import net.ixletro.android.taskerm.TonePlayer;

/**
 * Plays a confirming tone for each volume change, shared with the caller through the counter.
 */
final class VolumeSetConsumer<T> implements e_2 {
   final w.b_2 count;

   public final void onVolumeSet(SecureSettingChange it) {
      k.b(it, "it");
      short span = 50;
      (new TonePlayer(8000 / this.count.a, 100, span)).play(3);
      ++this.count.a;
   }

   VolumeSetConsumer(w.b_2 count) {
      this.count = count;
   }

   @Override
   public void accept(Object value) {
      this.onVolumeSet((SecureSettingChange)value);
   }
}
