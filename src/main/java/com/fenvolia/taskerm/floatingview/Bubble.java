/*
 * A draggable floating bubble with a label and an icon, both given the theme accent colour as
 * background, that reports each tap to subscribers. A tap goes from the base class's onClick into
 * a PublishSubject created lazily by BubbleFactory, and getOnClickSender exposes that subject as a
 * shared stream. The overrides tell the base class to allow dragging on both axes, not to fix the
 * position and not to hide on fling, and they supply the bubble layout and 50 from getYDp.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.ThemeColours;

public class Bubble extends FloatingViewBase {
    static final KProperty[] delegates = {(KProperty)(Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Bubble.class), "onClickSender","getOnClickSender()Lio/reactivex/subjects/PublishSubject;")))};
    /**
     * Assigned in onCreateView and null before it runs, which is why subclasses null-check it
     * before use.
     */
    private TextView textViewLabel;

    protected final TextView getTextViewLabel() {
        return this.textViewLabel;
    }

    protected final void setTextViewLabel(TextView value) {
        this.textViewLabel = value;
    }

    private ImageView imageViewIcon;

    protected final ImageView getImageViewIcon() {
        return this.imageViewIcon;
    }

    protected final void setImageViewIcon(ImageView value) {
        this.imageViewIcon = value;
    }

    /**
     * Built on first access by BubbleFactory, so each Bubble gets its own PublishSubject, created
     * once and then reused.
     */
    private final Lazy onClickSenderLazy = LazyKt.lazy((Function0) BubbleFactory.INSTANCE);

    public final Observable<Bubble> getOnClickSender() {
        // Each call wraps the same subject in a new publish().autoConnect() stream. A
        // PublishSubject does not replay, so a subscriber sees only taps made after it subscribes.
        Observable<Bubble> clicks = this.getOnClickSenderSubject().publish().autoConnect();
        Intrinsics.checkNotNullExpressionValue(clicks, "onClickSender.publish().autoConnect()");
        return clicks;
    }

    @Override
    protected void onCreateView(Context context, LinearLayout root) {
        Intrinsics.checkNotNullParameter(root, "root");
        // Both views get the same colour so the label and icon match.
        int colour = ThemeColours.getAccentColour(context);
        TextView label = (TextView) root.findViewById(R.id.imageview_clip_sender_label);
        TaskerExtensions.setBackgroundColor(label, colour);
        this.textViewLabel = label;
        ImageView icon = (ImageView) root.findViewById(R.id.imageview_clip_sender);
        TaskerExtensions.setBackgroundColor(icon, colour);
        this.imageViewIcon = icon;
    }

    @Override
    protected void onClick() {
        // The base handling runs before subscribers hear of the tap.
        super.onClick();
        // Pushes this bubble to every current subscriber of the subject.
        this.getOnClickSenderSubject().onNext(this);
    }

    private final PublishSubject<Bubble> getOnClickSenderSubject() {
        return (PublishSubject) this.onClickSenderLazy.getValue();
    }

    @Override
    protected void onShowError(Exception e, Intent intent) {
    }

    @Override
    protected boolean shouldDragX() {
        return true;
    }

    @Override
    protected boolean shouldDragY() {
        return true;
    }

    @Override
    protected boolean isPositionFixed() {
        return false;
    }

    @Override
    protected boolean shouldHideOnFling() {
        return false;
    }

    @Override
    protected int getYDp() {
        return 50;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.bubble;
    }

    public Bubble(Context context) {
        super(context);
    }
}
