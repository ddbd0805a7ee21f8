package com.fenvolia.taskerm.floatingview;

import b.f.b.l;
import b.f.b.w;
import b.o;

/**
 * Toggle callback that turns on collection by setting the shared flag.
 */
final class EnableCollecting extends l implements b.f.a.a_2 {
    final w.a_2 collecting;

    @Override
    public Object invoke() {
        enable();
        return o.a;
    }

    public final void enable() {
        collecting.a = true;
    }

    EnableCollecting(w.a_2 collecting) {
        super(0);
        this.collecting = collecting;
    }
}
