/*
 * A Bubble that turns a pair of start and stop callbacks into one blocking sequence. The toggle
 * shows the bubble in a start state and blocks until a tap, then runs start. It switches the icon
 * and label to a stop state, blocks for a second tap, runs stop and hides the bubble. When
 * acceptVolumeButtons is set, a change to any of four system volume settings also counts as a tap,
 * and each such change plays a tone through VolumeSetConsumer. All of these waits block whichever
 * thread runs the action.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.Completable;
import io.reactivex.Observable;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettingObservable;
import com.fenvolia.taskerm.securesettings.SettingsTable;

import net.ixletro.android.taskerm.R;

public final class BubbleStartStop extends Bubble {
    /**
     * Appended to the label text, giving "Click to start " + verb and "Click to stop " + verb.
     */
    private final String verb;

    private final boolean acceptVolumeButtons;

    public final boolean getAcceptVolumeButtons() {
        return this.acceptVolumeButtons;
    }

    @Override
    protected void onCreateView(Context context, LinearLayout root) {
        Intrinsics.checkNotNullParameter(root, "root");
        super.onCreateView(context, root);
    }

    /**
     * Returns ToggleAction wrapped by RxUtils.toCompletable. One toggle call runs the whole
     * sequence: show, wait, start, wait, stop, hide.
     */
    public final Completable createToggle(final Function0<Unit> start, final Function0<Unit> stop) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(stop, "stop");
        class ToggleAction extends Lambda implements Function0 {

            public final void toggle() {
                // Either view can be null if onCreateView has not run, in which case that update
                // is skipped instead of failing.
                ImageView icon = BubbleStartStop.this.getImageViewIcon();
                if (icon != null) {
                    icon.setImageResource(R.drawable.hd_ab_av_play);
                }

                TextView label = BubbleStartStop.this.getTextViewLabel();
                if (label != null) {
                    label.setText("Click to start " + BubbleStartStop.this.verb);
                }

                // Blocks until the show completes, so waiting for the first tap begins only once
                // the bubble is up.
                BubbleStartStop.this.show().blockingAwait();
                Observable clickObservable = BubbleStartStop.this.getOnClickSender();
                // Shared with VolumeSetConsumer. It starts at 1 and rises by one on each volume
                // change, and a new one is made per toggle call, so every cycle's tone sequence
                // starts over.
                Ref.IntRef count = new Ref.IntRef();
                count.element = 1;
                if (BubbleStartStop.this.getAcceptVolumeButtons()) {
                    Context context = BubbleStartStop.this.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    SettingsTable table = SettingsTable.System;
                    // Each of the four settings is watched through its own
                    // SecureSettingObservable; only the key differs between them.
                    SecureSetting setting = new SecureSetting(table, "volume_music_speaker", false, 0, 0, 28, null);
                    Observable musicVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_ring_speaker", false, 0, 0, 28, null);
                    Observable ringVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_alarm_speaker", false, 0, 0, 28, null);
                    Observable alarmVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_voice_earpiece", false, 0, 0, 28, null);
                    Observable voiceVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    // Each volume emission first passes through VolumeSetConsumer for its tone.
                    // Merged with the click stream, it then ends a wait just as a tap does.
                    Observable[] sources = new Observable[]{clickObservable, Observable.merge((Iterable)CollectionsKt.listOf(new Observable[]{musicVolume, ringVolume, alarmVolume, voiceVolume})).doOnNext(new VolumeSetConsumer(count))};
                    clickObservable = Observable.merge((Iterable)CollectionsKt.listOf(sources));
                    Intrinsics.checkNotNullExpressionValue(clickObservable, "Observable.merge(listOf(…olumes\n                ))");
                }

                try {
                // Waits for the first tap or volume change; the item itself is discarded. Every
                // blockingFirst makes a new subscription, so only events after this point count.
                clickObservable.blockingFirst();
                start.invoke();
                class ShowStopState extends Lambda implements Function0 {

                    public final void update() {
                        ImageView icon = BubbleStartStop.this.getImageViewIcon();
                        if (icon != null) {
                            icon.setImageResource(R.drawable.hd_av_stop);
                        }

                        TextView label = BubbleStartStop.this.getTextViewLabel();
                        if (label != null) {
                            label.setText("Click to stop " + BubbleStartStop.this.verb);
                        }

                    }

                    public Object invoke() {
                        this.update();
                        return Unit.INSTANCE;
                    }

                    ShowStopState() {
                        super(0);
                    }
                }

                // Applies the stop-state icon and label through RxUtils.runDeferred before this
                // thread waits again.
                RxUtils.runDeferred(new ShowStopState());
                // Makes a fresh subscription, so the tap that started the action is not reused and
                // stop needs a new tap or volume change.
                clickObservable.blockingFirst();
                stop.invoke();
                } catch (Throwable t) {
                    // If a wait or a callback fails, the hide is started without waiting and the
                    // error is rethrown to the caller.
                    BubbleStartStop.this.hide().subscribe();
                    throw t;
                }
                // On the normal path the action does not finish until the hide has completed.
                BubbleStartStop.this.hide().blockingAwait();
            }

            public Object invoke() {
                this.toggle();
                return Unit.INSTANCE;
            }

            ToggleAction() {
                super(0);
            }
        }

        return RxUtils.toCompletable(new ToggleAction());
    }

    public BubbleStartStop(Context context, String verb, boolean acceptVolumeButtons) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(verb, "verb");
        this.verb = verb;
        this.acceptVolumeButtons = acceptVolumeButtons;
    }
}
