package com.fenvolia.taskerm.floatingview;

import b.f.b.l;
import b.f.b.w;
import b.o;

/**
 * Toggle callback that turns off collection. Lines that arrive after this are dropped until it is
 * enabled again.
 */
final class DisableCollecting extends l implements b.f.a.a_2 {
    final w.a_2 collecting;

    @Override
    public Object invoke() {
        disable();
        return o.a;
    }

    public final void disable() {
        collecting.a = false;
    }

    DisableCollecting(w.a_2 collecting) {
        super(0);
        this.collecting = collecting;
    }
}
