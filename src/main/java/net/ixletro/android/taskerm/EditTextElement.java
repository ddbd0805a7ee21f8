/*
 * Scene element that shows an editable text field and reports edits and focus changes as scene
 * events. Settings live in the inherited int slots: slot 7 holds the input type ordinal and slot 8
 * the maximum length, and onUpdate applies them to the field on each refresh. setHandler installs
 * the listeners. A one-shot state flag raised by resetArrays makes the next onUpdate focus the
 * field and select its text. Packing and copying go through a PackedObject tagged with
 * getElementName and getElementType.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class EditTextElement extends TextElement2 implements Describable {
    /**
     * Each row starts with a label resource; in this order input type is the eighth row and max
     * chars the ninth, matching slots 7 and 8 used below.
     */
    protected static final ArgTable paramSpec = new ArgTable(4, 1,
            R.string.pl_name, "sename:1", 0, 1,
            R.string.pl_text, "w:2:?", 0, 0,
            R.string.pl_text_size, "6:160:16", 0, 0,
            R.string.pl_text_scale_x, "0:200:0100", 0, 1,
            R.string.pl_text_colour, "col:1:?", 0, 1,
            R.string.pl_font, "font:1:?", 0, 0,
            R.string.pl_position, "", 0, 0,
            R.string.pl_input_type, "", 0, 0,
            R.string.pl_max_chars, "1:1000:1000", 0
    );

    /**
     * Parallel to eventTypes: the label at each index names the event at the same index, and
     * getParamCodesAll returns these labels.
     */
    private static final int[] eventLabelIds = new int[]{
            R.string.scene_event_type_value_selected_edittext,
            R.string.ml_focus,
    };

    private static final EventType[] eventTypes = new EventType[]{
            EventType.ValueSelected,
            EventType.FocusChange
    };

    private TextWatcher watcher;

    public EditTextElement() {
        super(ElementType.TEXTEDIT);

        watcher = null;

        setColorString("#FF000000");

        // param 8: max chars
        setIntValue(8, getParamCode(8));
    }

    public EditTextElement(PackedObject po) {
        super(ElementType.TEXTEDIT, po, getElementName(), getElementType());

        watcher = null;

        // A stored max length of 0 is replaced by the default from getParamCode(8), which onUpdate
        // reads as no limit.
        if (hasScrollView() == 0)
            setIntValue(8, getParamCode(8));
    }

    /**
     * Only raises state flag 8; the next onUpdate focuses the field, selects all of it and clears
     * the flag.
     */
    public void resetArrays() {
        setStateFlag(8);
    }

    public int hasScrollView() {
        return getIntValue(8);
    }

    @Override
    public PackedObject toPacked(int eno) {
        PackedObject po = new PackedObject(getElementName(), getElementType());
        super.saveTo(po, eno);
        return po;
    }

    @Override
    public SceneElement copy(boolean valuesOnly) { return new EditTextElement(toPacked(0)); }

    public EditText getEditText() {
        return (EditText)getDisplay();
    }
    @Override
    public View getView() { return getEditText(); }

    @Override
    public View createView(Context context, int eno) { return new EditText(context); }

    public static void disableEditing(EditText og1) {
        og1.setKeyListener(null);
        og1.setLinksClickable(false);
        og1.setMovementMethod(null);
    }

    /**
     * When bit 2 of sso is set the field is only made read-only; otherwise input type, password
     * masking and length filter are rebuilt from slots 7 and 8, with multi-line always included.
     * The text is refreshed in both cases, and a pending focus request is served last so the
     * selection covers the new text.
     */
    @Override
    public void onUpdate(Context context, TaskerDataStore cr, int sso) {
        final EditText og1 = getEditText();
        if ((sso & 2) > 0) {
            disableEditing(og1);
        } else {
            final ActionInfoUtil.InputType it = ActionInfoUtil.InputType.values()[getIntValue(7)];

            int ft = android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            ft |= ActionInfoUtil.getInputTypeFlags(it);
            BluetoothCompat.setInputTypeSafely(og1, ft);
            if (it == ActionInfoUtil.InputType.PassCode) {
                og1.setTransformationMethod(new PasswordTransformationMethod() {});
            }

            int mc = hasScrollView();
            // The default means no limit, so an empty filter array removes any earlier
            // LengthFilter; any other value caps the length, e.g. 20 keeps at most 20 characters.
            if (mc == getParamCode(8)) {
                og1.setFilters(new InputFilter[] {});
            } else {
                og1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mc)});
            }
        }
        super.updateText(context, sso);

        if (hasStateFlag(8)) {
            og1.requestFocus();
            og1.selectAll();
            clearStateFlag(8);
        }
    }

    /**
     * Takes the watcher off the field when there is one, ignoring any exception from the removal,
     * and forgets it even when the view is gone.
     */
    private void removeWatcher() {
        if (watcher != null) {
            EditText og = getEditText();
            if (og != null) {
                try {
                    og.removeTextChangedListener(watcher);
                } catch (Exception e) {
                    // ignored
                }
            }
            watcher = null;
        }
    }

    @Override
    public void detachViews() {
        removeWatcher();
        super.detachViews();
    }

    public void setInputType(ActionInfoUtil.InputType it) { setIntValue(7, it.ordinal()); }

    @Override
    public EventType[] getEvents() { return eventTypes; }
    @Override
    public int[] getParamCodesAll() {
        return eventLabelIds;
    }

    @Override
    public void setHandler(final ElementEventListener handler, final EventFilterList filterList) {
        EditText og1 = getEditText();
        if (og1 != null) {
            // Focus events are sent only when the filter list asks for them; a gain is delayed by
            // 500 ms through the view's queue while a loss is sent at once, with %focused as true
            // or false.
            og1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    if (filterList.hasEvent(EventType.FocusChange)) {
                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                fireEvent(handler, EventType.FocusChange,
                                        new EventExtra("%focused", hasFocus ? "true" : "false"));
                            }
                        };
                        if (hasFocus) {
                            v.postDelayed(r, 500L);
                        } else {
                            r.run();
                        }
                    }
                }
            });

            // Drops the previous watcher so repeated calls leave only one attached.
            if (watcher != null)
                og1.removeTextChangedListener(watcher);

            // Groups edits into ValueSelected events: the first beforeTextChanged since the last
            // event records the old text, each afterTextChanged hands the new text to the sender,
            // and the handler fires the event with %old_val and %new_val, then clears the old text
            // so the next group records its own. The sender is locked on each access because the
            // handler and the text callbacks share it.
            watcher = new TextWatcher() {
                private ThrottledTextSender sender = new ThrottledTextSender(
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // value changed
                                synchronized (sender) {
                                    fireEvent(handler, EventType.ValueSelected,
                                            new EventExtra("%old_val", sender.getText()),
                                            new EventExtra("%new_val", sender.getPendingText()));

                                    sender.setText(null);
                                }
                            }
                        },
                        500L, 1500L);

                @Override
                public void afterTextChanged(Editable s) {
                    // The element's text value is kept current on every edit, even when no
                    // ValueSelected event is wanted.
                    setTextValue(s.toString());

                    if (filterList.hasEvent(EventType.ValueSelected)) {
                        synchronized (sender) {
                            sender.scheduleText(s.toString());
                        }
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (filterList.hasEvent(EventType.ValueSelected)) {
                        synchronized (sender) {
                            // Keeps only the text from before the first change: typing a then b
                            // into x with no event in between reports old x, not xa.
                            if (sender.getText() == null)
                                sender.setText(AppUtil.nullToEmpty(s));
                        }
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            };
            og1.addTextChangedListener(watcher);
        }
    }

    @Override
    public void bindHandlers(ElementEventListener handler, EventFilterList filterList) {
        super.setClickHandler(getEditText(), filterList, handler);
    }

    @Override
    public String[] getValues(Resources res, int ino) {
        // Slot 7 offers the input type names from a string array; other slots use the parent's
        // choices.
        if (ino == 7)
            return ResourceStrings.lookupStringArray(res, R.array.variable_query_input_types);
        else
            return super.getValues(res, ino);
    }
    @Override
    protected ArgTable getArgTable() { return paramSpec; }

    @Override
    public String getTitle(Context context) {
        return hasDisplay() ? getEditText().getText().toString() : getDisplayText(context, true).toString();
    }

    /**
     * Selects part of the field on the view's thread. A value with a colon is a 1-based inclusive
     * range, an empty start meaning 1 and an empty end meaning the text length: on abcdef, 2:4
     * gives start 1 and end 4 and selects bcd, and :3 selects abc. A value without a colon is
     * matched against the text as a pattern and the match bounds are used.
     */
    public void selectRange(String val) {
        final EditText og1 = getEditText();

        if (og1 != null) {
            og1.post(new Runnable() {
                @Override
                public void run() {
                    String cs = og1.getText().toString();

                    int start = -1;
                    int end = -1;


                    int ci = val.indexOf(':');
                    if (ci != -1) {
                        // start:end
                        String start_s = val.substring(0, ci);
                        String end_s = ci + 1 > val.length() ? null : val.substring(ci + 1, val.length());
                        Integer si = TextUtils.isEmpty(start_s) ? Integer.valueOf(1) : AppUtil.parseIntOrNull(start_s);
                        Integer ei = TextUtils.isEmpty(end_s) ? Integer.valueOf(cs.length()) : AppUtil.parseIntOrNull(end_s);
                        // A part that does not parse as a number logs a warning and selects
                        // nothing.
                        if (si == null || ei == null) {
                            Logger.logWarning("SEET", getName() + ": setSelection: bad range " + val);
                            return;
                        }
                        start = si - 1;
                        end = ei;

                    }

                    if (start == -1 && end == -1) {
                        // try matching
                        ConditionEval.RegexMatch rm = ConditionEval.matchPattern(val, cs, true);
                        if (rm.matched) {
                            start = rm.start;
                            end = rm.end;
                        }
                    }

                    // Negative bounds, e.g. 0:3 giving start -1, are skipped without a warning;
                    // bounds past the text or reversed are logged; only a valid range takes focus
                    // and sets the selection.
                    if (start >= 0 && end >= 0) {
                        if (start > cs.length()) {
                            Logger.logWarning("SEET", getName() + ": setSelection: bad start index " + start);
                        } else if (end > cs.length()) {
                            Logger.logWarning("SEET", getName() + ": setSelection: bad end index " + end);
                        } else if (start > end) {
                            Logger.logWarning("SEET", getName() + ": setSelection: start > end");
                        } else {
                            og1.requestFocus();
                            og1.setSelection(start, end);
                        }
                    }
                }
            });
        }
    }

    /**
     * These tag the PackedObject written by toPacked and are passed to the parent by the packing
     * constructor.
     */
    public static String getElementName() { return "EditTextElement"; }
    public static int getElementType() { return 3; }

}
