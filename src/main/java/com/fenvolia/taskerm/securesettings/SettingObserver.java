/*
 * ContentObserver for one setting on behalf of one profile, publishing into a PublishSubject the
 * caller supplies. A change notification, or a direct publishValue call, reads the current value
 * through SecureSettings.readSetting, logs it and emits a SecureSettingChange carrying the profile
 * id and the refresh-only flag. A failed read is only logged, so nothing is emitted for it.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;
import android.database.ContentObserver;

import com.fenvolia.taskerm.rx.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import net.ixletro.android.taskerm.Logger;

final class SettingObserver extends ContentObserver {
    private final Context context;

    private final SecureSetting secureSetting;

    private final int profileId;

    private final PublishSubject<SecureSettingChange> publishSubject;

    /**
     * Stored and returned as given; nothing here reads it.
     */
    private final String originalName;

    public SettingObserver(Context context, SecureSetting secureSetting, int profileId, PublishSubject<SecureSettingChange> publishSubject, String originalName) {
        // Callbacks run on the shared RxUtils handler.
        super(RxUtils.handler);
        this.context = context;
        this.secureSetting = secureSetting;
        this.profileId = profileId;
        this.publishSubject = publishSubject;
        this.originalName = originalName;
    }

    public final SecureSetting getSecureSetting() {
        return secureSetting;
    }

    public final int getProfileId() {
        return profileId;
    }

    public final PublishSubject<SecureSettingChange> getPublishSubject() {
        return publishSubject;
    }

    public final String getOriginalName() {
        return originalName;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Platform notifications are never refresh-only; publishValue(true) emits the same way but
        // with the refresh-only flag set.
        publishValue(false);
    }

    public final void publishValue(final boolean refreshOnly) {
        SecureSettings.readSetting(context, secureSetting).subscribe(new Consumer<String>() {
            @Override
            public void accept(String it) {
                onSettingValue(it);
            }

            public final void onSettingValue(String it) {
                Logger.log("CustomSettingListener", "Got event for setting " + secureSetting.getType() + ":" + secureSetting.getKey() + ":" + it + " for profile " + profileId + " (refresh only: " + refreshOnly + ")");
                PublishSubject<SecureSettingChange> subject = publishSubject;
                // The event copies type, key and enabled from the watched setting and adds the
                // value just read.
                SecureSettingChange secureSettingChange = new SecureSettingChange(new SettingValue(secureSetting.getType(), secureSetting.getKey(), it, secureSetting.isEnabled(), 0, 0, 48, null), profileId, refreshOnly);
                subject.onNext(secureSettingChange);
            }
        }, SettingObserverErrorLogger.INSTANCE);
    }
}
