/*
 * Adds a name to the caller's list only when its flag is exactly true; null and false are skipped.
 * invoke lets the same check run as a two-argument function that returns Unit.
 */
package com.fenvolia.taskerm.action.net;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NetworkNameCollector extends Lambda<Unit> implements Function2<String, Boolean, Unit> {
    final ArrayList names;

    NetworkNameCollector(ArrayList arrayList) {
        super(2);
        names = arrayList;
    }

    @Override
    public Unit invoke(String str, Boolean bool) {
        addIfEnabled(str, bool);
        return Unit.INSTANCE;
    }

    public final void addIfEnabled(String str, Boolean bool) {
        if (Intrinsics.areEqual(bool, true)) {
            names.add(str);
        }
    }
}
