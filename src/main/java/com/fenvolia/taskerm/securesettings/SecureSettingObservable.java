/*
 * Turns changes of one setting into an RxJava stream for any number of subscribers. All
 * subscribers share one lazily created PublishSubject, and observe() wraps it with hooks that
 * count subscribers under this instance's lock. The first subscription registers a ContentObserver
 * on the setting's URI; the last disposal unregisters it, resets the lazy observer and quits the
 * handler worker. Subscribers get only changes made after they subscribe, with no initial value.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.fenvolia.taskerm.util.HandlerKt;
import com.fenvolia.taskerm.util.LazyHandlerWorker;
import com.fenvolia.taskerm.util.SynchronizedLazy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecureSettingObservable {
    private final Context context;
    private final SecureSetting setting;
    private final SynchronizedLazy<ContentObserver> observer;
    /**
     * Despite its name, this supplies the Handler that receives the ContentObserver's callbacks;
     * it is quit once the last subscriber disposes.
     */
    private final LazyHandlerWorker<? extends Object> logger;
    /**
     * Active subscription count, read and written only inside blocks synchronized on this
     * instance.
     */
    private int subscriberCount;

    private final PublishSubject<SecureSettingChange> getPublisher() {
        Lazy publisherLazy = this.publisher$delegate;
        return (PublishSubject) publisherLazy.getValue();
    }

    /**
     * Created on first use through LazyKt.lazy and never replaced, so the same subject outlives
     * every register and unregister cycle.
     */
    private final Lazy publisher$delegate = LazyKt.lazy(SecureSettingPublisherFactory.INSTANCE);

    public final Context getContext() {
        return this.context;
    }

    public final SecureSetting getSetting() {
        return this.setting;
    }

    public final Observable<SecureSettingChange> observe() {
        Observable<SecureSettingChange> observable = getPublisher().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable it) {
                onSubscribe(it);
            }

            // The first subscribe registers the lazily created observer for the setting URI.
            public final void onSubscribe(Disposable it) {
                synchronized (SecureSettingObservable.this) {
                    // Post-increment tests the old count: the step from 0 to 1 registers, while a
                    // second subscriber sees 1 and returns.
                    if (subscriberCount++ > 0) {
                        return;
                    }
                    ContentObserver contentObserver = observer.getValue();
                    ContentResolver contentResolver = context.getContentResolver();
                    // notifyForDescendants is false, so only changes to this exact URI are
                    // delivered.
                    contentResolver.registerContentObserver(SecureSettingObservable.this.getSetting().getUri(), false, contentObserver);
                }
            }
        }).doOnDispose(new Action() {
            @Override
            public final void run() {
                synchronized (SecureSettingObservable.this) {
                    // Pre-decrement tests the new count: a step from 2 to 1 returns early, and
                    // only the step from 1 to 0 goes on to unregister.
                    if (--subscriberCount > 0) {
                        return;
                    }
                    ContentObserver contentObserver = observer.getValue();
                    ContentResolver contentResolver = context.getContentResolver();
                    // Unregistering comes before quit, so no new changes are queued to the
                    // worker's handler once it stops.
                    contentResolver.unregisterContentObserver(contentObserver);
                    observer.reset();
                    logger.quit();
                }
            }
        });
        return observable;
    }

    private final SynchronizedLazy<ContentObserver> createObserver() {
        return HandlerKt.lazy(new Function0<ContentObserver>() {
            @Override
            public ContentObserver invoke() {
                return newContentObserver();
            }

            public final ContentObserver newContentObserver() {
                // The handler is fetched when the observer is built, which happens at the first
                // subscription after each reset; onChange runs on it.
                final Handler handler = logger.getHandler();

                return new ContentObserver(handler) {

                    @Override
                    public boolean deliverSelfNotifications() {
                        return true;
                    }

                    @Override
                    public void onChange(boolean selfChange) {
                        // Each change triggers a fresh read, so the emitted value is whatever the
                        // setting holds when the read completes. Read errors go to the logger and
                        // never reach subscribers.
                        SecureSettings.readSetting(context, setting).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String it) {
                                onSettingValue(it);
                            }

                            public final void onSettingValue(String it) {
                                PublishSubject<SecureSettingChange> publisher = getPublisher();
                                SettingValue settingValue = new SettingValue(setting.getType(), setting.getKey(), it, setting.isEnabled(), 0, 0, 48, null);
                                // This path always uses profile id -1 and refresh-only false.
                                publisher.onNext(new SecureSettingChange(settingValue, -1, false));
                            }
                        }, SecureSettingObserverErrorLogger.INSTANCE);
                    }
                };
            }
        });
    }

    public SecureSettingObservable(Context context, SecureSetting setting, LazyHandlerWorker<SecureSettingChange> logger) {
        super();
        this.context = context;
        this.setting = setting;
        // A null worker falls back to a default one from HandlerKt named after this class.
        this.logger = logger == null ? HandlerKt.defaultHandlerWorker("SecureSettingObservable") : logger;
        this.observer = createObserver();
    }

    public SecureSettingObservable(Context context, SecureSetting setting, LazyHandlerWorker logger, int mask, DefaultConstructorMarker marker) {
        // Bit 4 selects the default worker by passing null on; the marker is ignored.
        this(context, setting, (mask & 4) != 0 ? (LazyHandlerWorker) null : logger);
    }
}
