/*
 * Provider-based access to the System table that changes only how values are written. Before
 * Marshmallow, and for keys on the public system settings list, the inherited provider write is
 * used. Other keys go through TaskerSettings.putTaskerSetting, where an error result fails the
 * write only if the value read back differs from the one requested.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.tasker.TaskerSettings;

public final class SystemSettingsDirect extends ProviderSettings {
    private final SettingsTable type;

    public SystemSettingsDirect(Context context) {
        super(context);
        this.type = SettingsTable.System;
    }

    @Override
    public SettingsTable getTable() {
        return this.type;
    }

    @Override
    protected Single<Boolean> putSetting(final String key, final String value) {
        if (AndroidVersions.helper.isBeforeMarshmallow()) {
            Single<Boolean> putSpecific = super.putSetting(key, value);
            return putSpecific;
        }
        Context context = getContext();
        if (!(SecureSettings.getPublicSystemSettings().contains(key))) {
            Single<Boolean> result = TaskerSettings.putTaskerSetting(context, key, value).map(new Function<Result, Boolean>() {
                @Override
                public Boolean apply(Result it) {
                    return handleResult(it);
                }

                public final boolean handleResult(Result it) {
                    if (!(it instanceof MessageError)) {
                        return true;
                    }
                    // the write reported an error: only fail if the value really did not change
                    if (!Intrinsics.areEqual(SecureSettings.readSetting(getContext(), new SecureSetting(SettingsTable.System, key, false, 0, 0, 24, null)).blockingGet(), value)) {
                        throw new SecureSettingDeniedException(((MessageError) it).getMessage());
                    }
                    Results.success(null);
                    return true;
                }
            });
            return result;
        }
        Single<Boolean> putSpecific = super.putSetting(key, value);
        return putSpecific;
    }

}
