/*
 * Requests and releases Android audio focus, and reports the outcome of a request as an RxJava
 * Completable. The AudioManager comes from the context's "audio" system service the first time
 * getAudioManager runs. requestFocus builds a listener that calls abandonFocus when focus is lost,
 * and stores that listener in focusListener. abandonFocus later hands that same stored listener
 * back to AudioManager. It then clears the field, so abandonFocus only does real work after a
 * requestFocus that completed.
 */
package com.fenvolia.taskerm.audio;

import io.reactivex.Completable;

import android.content.Context;
import android.media.AudioManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.util.TaskerExtensions;

public final class AudioFocusHelper {
    static final KProperty[] propertyDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioFocusHelper.class), "audioManager",
            "getAudioManager()Landroid/media/AudioManager;"))};
    /**
     * Listener from the last requestFocus that completed. It is null before any request and after
     * abandonFocus, and abandonFocus reads it to know what to release.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private final Context context;
    private final Lazy audioManagerLazy;

    public AudioFocusHelper(Context context) {
        this.context = context;
        // Passed to LazyKt.lazy, so getSystemService runs once, on the first getAudioManager call,
        // not in the constructor.
        final class AudioManagerInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                return createAudioManager();
            }

            public final AudioManager createAudioManager() {
                // The cast keeps a null service result as null; requestFocus and abandonFocus both
                // check for a null manager.
                return (AudioManager) AudioFocusHelper.this.getContext().getSystemService("audio");
            }

            AudioManagerInitializer() {
                super(0);
            }
        }
        audioManagerLazy = LazyKt.lazy(new AudioManagerInitializer());
    }

    public final Context getContext() {
        return context;
    }

    /**
     * A null streamType falls back to 3. The listener is stored only when the request is not
     * rejected, so a failed request leaves any earlier listener in place.
     */
    public final Completable requestFocus(Integer streamType) {
        AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public final void onAudioFocusChange(int i) {
                // Any kind of focus loss releases the focus.
                if (TaskerExtensions.containsAny(Integer.valueOf(i), Integer.valueOf(-1), Integer.valueOf(-2), Integer.valueOf(-3))) {
                    // Releases whatever listener is stored at that moment, which is the one from
                    // the latest completed request, not necessarily this instance.
                    AudioFocusHelper.this.abandonFocus();
                }
            }
        };
        AudioManager manager = getAudioManager();
        Integer result;
        if (manager != null) {
            result = manager.requestAudioFocus(listener, streamType != null ? streamType.intValue() : 3, 3);
        } else {
            result = null;
        }
        // Only a result of 0 (request failed) gives an error. A null result, which happens when
        // there is no AudioManager, still completes and stores the listener, as does any non-zero
        // grant code.
        if (result == null || result.intValue() != 0) {
            focusListener = listener;
            return Completable.complete();
        }
        return Completable.error(new RuntimeException("Audio Focus Request Failed"));
    }

    /**
     * Safe to call repeatedly: a second call finds focusListener null and only clears it again.
     */
    public final void abandonFocus() {
        AudioManager.OnAudioFocusChangeListener listener = this.focusListener;
        if (listener != null) {
            AudioManager manager = getAudioManager();
            if (manager != null) {
                manager.abandonAudioFocus(listener);
            }
        }
        // Cleared even when no AudioManager was available, so a later call does not try to release
        // the same listener again.
        this.focusListener = null;
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) audioManagerLazy.getValue();
    }
}
