/*
 * Shared, stateless consumer that takes a SettingValue result and drops it, for calls that require
 * a result callback when the value itself is not needed.
 */
package com.fenvolia.taskerm.helper.edit;

import com.fenvolia.taskerm.securesettings.SettingValue;

import io.reactivex.functions.Consumer;

final class IgnoreResultConsumer<T> implements Consumer {
    public static final IgnoreResultConsumer instance = new IgnoreResultConsumer<>();

    // The resulting setting value is not needed.
    public final void consume(SettingValue it) {
    }

    @Override
    public void accept(Object value) {
        this.consume((SettingValue) value);
    }
}
