/*
 * Shows the element's text in a TextView as plain text, auto-linked text or HTML, chosen by slot
 * 8. Slot 7 picks an overflow mode: none, shrink to fit, or scroll. onUpdate sets whether the text
 * is selectable, sets the text and links, applies the style, and in shrink mode steps the text
 * size down until the lines fit the element's height. Click and long click are always bound. The
 * stroke handler is left off in scroll mode so the view can still scroll.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextElement extends TextElement2 implements Describable {
	/**
	 * Rows map in order to slots 0 to 8; slots 7 and 8 are read below as the overflow-mode and
	 * text-format ordinals.
	 */
	protected static final ArgTable propertyDefs =
		new ArgTable(4,
					 1,

					 R.string.pl_name,        "sename:1", 0, 1,
					 R.string.pl_text,        "w:2:?",   0, 0,

					 R.string.pl_text_size,   "6:160:16", 0, 0,
					 R.string.pl_text_scale_x,   "0:200:0100", 0, 1,
					 R.string.pl_text_colour, "col:1:?", 0, 1,
					 R.string.pl_font,        "font:1:?",   0, 0,
					 R.string.pl_position,    "", 0, 0,
					 R.string.pl_vertical_fit,"", 0, 0,
					 R.string.pl_text_format, "", 0
		);
	/**
	 * Order must match TextOverflowMode, because slot 7 stores its ordinal and getValues offers
	 * these labels for it.
	 */
	private static final int[] overflowTextSizes = { R.string.word_none, R.string.ml_reduce_text_size, R.string.pl_allow_scroll };
	/**
	 * Order must match TextFormat, the enum whose ordinal slot 8 stores.
	 */
	private static final int[] formatNameIds = { R.string.ml_text_format_plain_text, R.string.ml_text_format_text_with_links, R.string.ml_text_format_html };

	private static final int[] eventTypeNameIds = {
			R.string.scene_event_type_click,
			R.string.scene_event_type_long_click,
			R.string.scene_event_type_stroke
	};
	private static final EventType[] eventTypes = {
			EventType.Click,
			EventType.LongClick,
			EventType.Stroke
	};

	public enum TextOverflowMode { None, Squash, Scroll }
	public enum TextFormat { PlainText, PlainTextLinked, HTML};

	@Override
	public View getView() {
		return getTextView();
	}

	@Override
	protected ArgTable getArgTable() { return propertyDefs; }

	public TextElement () { super(ElementType.TEXT); }
	public TextElement(PackedObject po) { super(ElementType.TEXT, po, getTypeName(), getElementVersion()); }

	@Override
	public PackedObject toPacked(int cc) {
		// Version 3 matches getElementVersion.
		PackedObject po = new PackedObject(getTypeName(), 3);
		saveTo(po, cc);
		return po;
	}

	@Override
	public void saveTo (PackedObject po, int cc) {
		super.saveTo(po, cc);
	}

	@Override
	public SceneElement copy(boolean ignored) {
		return new TextElement(toPacked(0));
	}

	public TextView getTextView() {
		return (TextView) getDisplay();
	}

	public TextOverflowMode getOverflowMode () {
		return TextOverflowMode.values()[getIntValue(7)];
	}
	public TextFormat getTextFormat () {
		return TextFormat.values()[getIntValue(8)];
	}
	public boolean isScrolling () { return getOverflowMode() == TextOverflowMode.Scroll; }
	@Override
	protected boolean allowsScroll () { return isScrolling(); }

	@Override
	public View createView (Context context, int asFlags) { return new TextView(context); }

	public void setOverflowMode (TextOverflowMode mode) { setIntValue(7, mode.ordinal()); }

	@Override
	public void onUpdate(Context context, TaskerDataStore contextRunner, int ucFlags) {
		// All updating is skipped while isMarked is true.
		if (isMarked()) return;

		TextView tv = getTextView();

		// disable text selection for these flags or when click, long click or stroke is handled
		boolean usableAsButton = (ucFlags & 2) == 0  && (ucFlags & 0x20) == 0
				&& !hasEventTaskFor(EventType.Click)
				&& !hasEventTaskFor(EventType.LongClick)
				&& !hasEventTaskFor(EventType.Stroke);
		// For example, ucFlags 0x20 on its own, or a click task, makes the text unselectable.
		tv.setTextIsSelectable(usableAsButton);

		String t = getDisplayText(context, true).toString();


		TextFormat textFormat = getTextFormat();

		// Resets auto-linking on every update, so a previous linked setting does not linger after
		// the format changes.
		tv.setAutoLinkMask(0);

		if (textFormat == TextFormat.PlainText || textFormat == TextFormat.PlainTextLinked) {
			tv.setLinksClickable(false);

			// The text is set again only when it differs from what the view already shows.
			if (!t.equals(tv.getText().toString())) {
				if (textFormat == TextFormat.PlainTextLinked) {
					boolean enableLinks = (ucFlags & 2) == 0;
					if (enableLinks) {
						tv.setLinksClickable(true);
						tv.setAutoLinkMask(15); //Linkify.ALL);
					}
				}
				tv.setText(t);
			}
		} else { // HTML
			CharSequence sp = Html.fromHtml(t);

			// Links are made live only outside placeholder mode, and only when the raw text
			// contains the literal "<a href".
			boolean enableLinks = (ucFlags & 2) == 0 && t.contains("<a href");
			if (enableLinks) {
				tv.setLinksClickable(true);
				tv.setMovementMethod (LinkMovementMethod.getInstance());
				SpannableStringBuilder ssb = new SpannableStringBuilder(sp);
				// Every URL span is replaced with a clickable span that starts its own view
				// intent.
				URLSpan[] spans = ssb.getSpans(0, sp.length(), URLSpan.class);
				for (final URLSpan span: spans)
					linkifySpan(context, ssb, span);
				tv.setText(ssb);
			} else
				tv.setText(sp);

			if (getOverflowMode() == TextOverflowMode.Squash)
				t = sp.toString(); // for squash, so newlines count
		}

		applyStyle(tv);

		if (getOverflowMode() == TextOverflowMode.Squash) { // shrink text with available label size if needed
			// The line count is the number of newlines plus one; for example, "a\nb\nc" counts 3
			// lines.
			int lineCount = 1;
			for (int ci=0; ci<t.length(); ci++) if (t.charAt(ci) == '\n') lineCount++;

			int padding = tv.getPaddingTop() + tv.getPaddingBottom();
			int vertSpace = getHeight() - padding;
			// Starts from twice the scaled text size. The first fit check uses the size applyStyle
			// just set, and each failed check sets the size one point lower. The loop stops at the
			// first fit or after setting 4 points, the smallest size it reaches.
			int textSize = scaleUp(getTextSize(context)) * 2;
			final int t0 = 4;
			for (int ts = textSize; ts > t0; ts--) {
				Paint p = tv.getPaint();
				Paint.FontMetrics fm = p.getFontMetrics();
				// Line height is taken from the font metrics plus 2 pixels, and the text must fit
				// the element height minus the vertical padding.
				float lh = -fm.top + fm.bottom + fm.leading + 2;
				int lineHeight = (int) lh;
				int labelHeight = lineHeight * lineCount;
				if (labelHeight < vertSpace) {
					break;
				}
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, ts - 1);
			}
		}
	}

	@Override
	public EventType[] getEvents() {
		return eventTypes;
	}

	@Override
	public int[] getParamCodesAll () {
		return eventTypeNameIds;
	}

	@Override
	public void bindHandlers (final ElementEventListener eventListener, final EventFilterList handledEvents) {

		boolean clickable = super.setClickHandler(getTextView(), handledEvents, eventListener);
		if (!isScrolling()) // a stroke handler would stop the text view scrolling
			super.setStrokeHandler(getTextView(), handledEvents, eventListener, clickable, false);
	}

	@Override
	protected boolean supportsFakeClick () {
		// The highlight colour marks the fake click, and onFakeClickEnd restores the element's own
		// colour once a view still exists.
		getTextView().setTextColor(GridSizes.getHighlightTextColour(getTextView().getContext()));
		return true;
	}

	@Override
	protected void onFakeClickEnd () {
		TextView tv = getTextView();
		if (tv != null)
			((TextView)tv).setTextColor(getColor(getTextView().getContext()));
	}


	@Override
	public String[] getValues (Resources res, int index) {
		// Any other index falls through to TextElement2.
		if (index==7) return ResourceStrings.getStrings(res, overflowTextSizes);
		else if (index==8) return ResourceStrings.getStrings(res, formatNameIds);
		else return super.getValues(res, index);
	}

	@Override
	public boolean matchesText(String text, String exactMarker) {
		return TaskerVariables.containsVarName(getTextValue(), text, true)
				|| super.matchesText(text, exactMarker);
	}

	private void linkifySpan(final Context c, SpannableStringBuilder strBuilder, final URLSpan span) {
		replaceSpan(strBuilder, span, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent doView = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When no app can open the link, that is only logged.
				if (!AppUtil.startActivitySafely(c, doView)) {
					Logger.debug("SET", "no app found to handle view intent");
				}
			}
		});
	}

	private static void replaceSpan(SpannableStringBuilder strBuilder, URLSpan span, ClickableSpan newSpan) {
		// The new span takes the old span's range and flags, and the old span is then removed, so
		// only the click handler remains.
		strBuilder.setSpan(newSpan, strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), strBuilder.getSpanFlags(span));
		strBuilder.removeSpan(span);
	}

	public static String getTypeName() { return "TextElement"; }
	public static int getElementVersion() { return 3; }
}
