package com.fenvolia.taskerm.floatingview;

import a.a.b_2;
import a.a.d.e_2;
import a.a.h_2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.i;
import b.f.a.a_2;
import b.f.b.k;
import b.f.b.l;
import b.f.b.w;
import b.o;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettingObservable;
import com.fenvolia.taskerm.securesettings.SettingsTable;

import net.ixletro.android.taskerm.R;

/**
 * Bubble that runs a start action on the first click and a stop action on the next one.
 */
public final class BubbleStartStop extends Bubble {
    private final String verb;

    private final boolean acceptVolumeButtons;

    public final boolean getAcceptVolumeButtons() {
        return this.acceptVolumeButtons;
    }

    @Override
    protected void onCreateView(Context context, LinearLayout root) {
        k.b(root, "root");
        super.onCreateView(context, root);
    }

    /**
     * Returns a completable that shows the bubble, waits for clicks, then runs start and stop in
     * that order and hides the bubble.
     */
    public final b_2 createToggle(final a_2<o> start, final a_2<o> stop) {
        k.b(start, "start");
        k.b(stop, "stop");
        class ToggleAction extends l implements a_2 {

            public final void toggle() {
                ImageView icon = BubbleStartStop.this.getImageViewIcon();
                if (icon != null) {
                    icon.setImageResource(R.drawable.hd_ab_av_play);
                }

                TextView label = BubbleStartStop.this.getTextViewLabel();
                if (label != null) {
                    label.setText((CharSequence)("Click to start " + BubbleStartStop.this.verb));
                }

                // Blocks until the bubble is visible, so the label and icon set above show at
                // once.
                BubbleStartStop.this.show().b();
                h_2 clickObservable = BubbleStartStop.this.getOnClickSender();
                // Shared counter for VolumeSetConsumer, starting at 1, so each volume press plays
                // a higher tone.
                byte stopAfter = 1;
                w.b_2 count = new w.b_2();
                count.a = stopAfter;
                // Volume changes on these four streams also count as clicks, for hands-free start
                // and stop.
                if (BubbleStartStop.this.getAcceptVolumeButtons()) {
                    Context context = BubbleStartStop.this.getContext();
                    k.a(context, "context");
                    SettingsTable table = SettingsTable.System;
                    SecureSetting setting = new SecureSetting(table, "volume_music_speaker", false, 0, 0, 28, null);
                    h_2 musicVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    k.a(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_ring_speaker", false, 0, 0, 28, null);
                    h_2 ringVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    k.a(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_alarm_speaker", false, 0, 0, 28, null);
                    h_2 alarmVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    context = BubbleStartStop.this.getContext();
                    k.a(context, "context");
                    table = SettingsTable.System;
                    setting = new SecureSetting(table, "volume_voice_earpiece", false, 0, 0, 28, null);
                    h_2 voiceVolume = (new SecureSettingObservable(context, setting, null, 4, null)).observe();
                    // Volume changes are merged with clicks, and each one plays a tone before
                    // counting as a click.
                    h_2[] sources = new h_2[]{clickObservable, h_2.b((Iterable)i.b(new h_2[]{musicVolume, ringVolume, alarmVolume, voiceVolume})).b((e_2)(new VolumeSetConsumer(count)))};
                    clickObservable = h_2.b((Iterable)i.b(sources));
                    k.a(clickObservable, "Observable.merge(listOf(…olumes\n                ))");
                }

                // Blocks until the first click or volume change; start runs only after that.
                clickObservable.c();
                start.invoke();
                class ShowStopState extends l implements a_2 {

                    public final void update() {
                        ImageView icon = BubbleStartStop.this.getImageViewIcon();
                        if (icon != null) {
                            icon.setImageResource(R.drawable.hd_av_stop);
                        }

                        TextView label = BubbleStartStop.this.getTextViewLabel();
                        if (label != null) {
                            label.setText((CharSequence)("Click to stop " + BubbleStartStop.this.verb));
                        }

                    }

                    public Object invoke() {
                        this.update();
                        return o.a;
                    }

                    ShowStopState() {
                        super(0);
                    }
                }

                // Switches the bubble to its stop look, deferred through RxUtils rather than run
                // here.
                RxUtils.runDeferred((a_2)(new ShowStopState()));
                // Waits for a second click or volume change before stopping.
                clickObservable.c();
                stop.invoke();
                BubbleStartStop.this.hide().b();
            }

            public Object invoke() {
                this.toggle();
                return o.a;
            }

            ToggleAction() {
                super(0);
            }
        }

        return RxUtils.toCompletable((a_2)(new ToggleAction()));
    }

    public BubbleStartStop(Context context, String verb, boolean acceptVolumeButtons) {
        super(context);
        k.b(context, "context");
        k.b(verb, "verb");
        this.verb = verb;
        this.acceptVolumeButtons = acceptVolumeButtons;
    }
}
