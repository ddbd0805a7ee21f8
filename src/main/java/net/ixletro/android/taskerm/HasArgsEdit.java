/*
 * Gives argument-editing screens a stack of widget rows, one per argument, and moves values
 * between those rows, the pickers and the edited item. A subclass calls createLayout from its
 * onCreate, then setupArgs to build the rows in the scroll view's container, then hands over the
 * edited item with setupFromContext and implements updateUi to show the widgets each row's type
 * needs. Indexed getters and setters read and write the rows, and each write ends in onArgChanged,
 * which redraws the row through refreshArgs and updateUi. Pickers record their target row in
 * editIndex and their kind in valueKind, which onActivityResult reads when the answer comes back;
 * dialog pickers write to the row from their Handler.
 */
package net.ixletro.android.taskerm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the screens that edit an action's, event's or state's arguments. It builds one row of
 * widgets per argument (label, text field with variable and value buttons, spinner, check box,
 * seek bar with plus and minus buttons, value text, plugin button); the subclass shows the widgets
 * that fit each argument's type and copies values between the widgets and the edited item.
 */
public abstract class HasArgsEdit extends MyActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Item ids of the menu that addHelpMenu builds; handleHelpItem matches the two help ids and
     * passes every other item to the superclass.
     */
    public static final int MENU_CANCEL = 6;
    public static final int MENU_HELP_SCREEN = 7770;
    public static final int MENU_HELP_INDEX = 7771;
    /**
     * Request codes for startActivityForResult. onActivityResult here handles REQUEST_MEDIA for
     * pickMedia, and REQUEST_VALUE and contact picks for pickValue; REQUEST_APP and REQUEST_ICON
     * are started by pickApp and pickIcon.
     */
    protected static final int REQUEST_APP = 3;
    protected static final int REQUEST_ICON = 4;
    protected static final int REQUEST_MEDIA = 9;
    private static final int REQUEST_VALUE = 10;
    /** The kinds of text argument ("f" file, "m" task, "col" colour, ...) that pickValue serves. */
    private static final List<String> PICKER_KINDS = Arrays.asList("f", "d", "m", "prof", "sname", "sename", "col", "rtn",
            "latlong", "pv", "p", "sms", "ccal", "ctit", "cloc", "btn", "bta", "btc");

    protected SharedPreferences prefs;
    protected Resources res;
    /**
     * True unless the "beginnerMode" preference is set. With no stored preference the default of
     * false makes this true.
     */
    protected boolean advancedMode;
    /**
     * Row that a picker's answer goes to. pickValue, pickIcon and pickApp set it before they open
     * their picker, and the dialog handlers and onActivityResult read it later.
     */
    protected int editIndex = 0;
    protected Dialog dialog;

    /**
     * Parallel arrays indexed by argument: entry i of each array holds a widget of row i.
     * setupArgs replaces them all together. They start empty so that hasRow and the getters answer
     * before any rows exist.
     */
    protected LinearLayout[] argLayout = new LinearLayout[0];
    protected TextView[] argLabel = new TextView[0];
    protected EditText[] argEdit = new EditText[0];
    protected ImageButton[] varButton = new ImageButton[0];
    protected ImageButton[] valueButton = new ImageButton[0];
    protected Spinner[] argSpinner = new Spinner[0];
    protected ArgCheckBox[] argCheckbox = new ArgCheckBox[0];
    protected SeekBar[] argSeekBar = new SeekBar[0];
    protected ImageButton[] plusButton = new ImageButton[0];
    protected ImageButton[] minusButton = new ImageButton[0];
    protected TextView[] argValueText = new TextView[0];
    protected ImageButton[] pluginButton = new ImageButton[0];
    /** The second line of each row: value text, seek bar and its buttons. */
    protected LinearLayout[] argExtra = new LinearLayout[0];
    /**
     * One button below all the rows rather than one per row; handleClick reports clicks on it.
     */
    protected ImageButton dynamicVarButton;

    /**
     * Vertical layout that holds the header line, the argument rows and extrasLayout, in the order
     * they were added.
     */
    private LinearLayout argContainer;
    /**
     * Plugin block added after the last row: a title and dynamicVarButton, hidden until
     * setExtrasVisibility shows it.
     */
    private LinearLayout extrasLayout;
    private TextView pluginTitle;
    private TextView valueHeaderLeft, valueHeaderRight;
    private StateExtras pluginData;
    /**
     * Set by prepareNew while a new item has no code yet; onCodeChosen clears it only once an item
     * has been set with setupFromContext.
     */
    private boolean creatingNew = false;
    /**
     * Only stored here; getArgViewMask gives it back to the subclass.
     */
    private int argViewMask;
    /**
     * Receiver of the next REQUEST_MEDIA answer. onActivityResult clears it after any media
     * answer, including a cancelled one, so one pick never reaches it twice.
     */
    private Handler mediaHandler;
    /**
     * Picker kind that pickValue last opened. getPickedValue uses it to decide how to read the
     * answer, and onActivityResult clears it once a successful answer has been read.
     */
    private String valueKind;
    /**
     * Item whose arguments the rows edit; null until setupFromContext runs.
     */
    private ElementHost host;

    /** A check box whose state can be set without telling its change listener. */
    public static class ArgCheckBox extends CheckBox {
        /**
         * Copy of the last listener given, kept so that setCheckedNoSignal can attach it again
         * after detaching it.
         */
        private CompoundButton.OnCheckedChangeListener listener;

        public ArgCheckBox(Context context) { super(context); }
        public ArgCheckBox(Context context, AttributeSet attrs) { super(context, attrs); }

        @Override
        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
            listener = l;
            super.setOnCheckedChangeListener(l);
        }

        public void setCheckedNoSignal(boolean checked) {
            // The listener is detached first so that setChecked does not call it. The row listener
            // in setupArgs relies on this: when it puts a refused box back, onArgChecked is not
            // called a second time and the two calls cannot loop.
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(listener);
        }
    }

    // help paths -------------------------------------------------------------------------------

    public static String getHelpPath(String helpDir, String fileName) {
        // Joins the directory and the file name with the platform separator, for example ("en",
        // "ws.html") gives "en/ws.html" on Android.
        return helpDir + File.separator + fileName;
    }

    public static String getHelpDocument(String helpKey, String fileName) {
        return getHelpPath(helpKey, fileName);
    }

    public static String getHelpUrl(String helpDir, String tag) {
        // Adds ".html" to the tag and puts "help/" in front, for example ("en", "ws") gives
        // "help/en/ws.html".
        return "help/" + getHelpPath(helpDir, tag + ".html");
    }

    public static void logNull(Context context, String what) {
        // The warning is tagged with the runtime class of the context, so it names the concrete
        // screen.
        Logger.logWarning(context.getClass().getSimpleName(), "null: " + what);
    }

    // layout -----------------------------------------------------------------------------------

    protected void createLayout(Bundle savedInstanceState, int layoutId) {
        // super.onCreate is called here, so a subclass calls createLayout in place of
        // super.onCreate and must not call both.
        super.onCreate(savedInstanceState);
        prefs = AppUtil.getPrefs(this);
        res = getResources();
        advancedMode = !prefs.getBoolean("beginnerMode", false);
        setContentView(layoutId);
        View scroller = findViewById(R.id.content_scroller);
        // The rows go into the scroll view's first child when that child is a LinearLayout.
        // Otherwise a new vertical layout is added to the scroller, provided the scroller is a
        // ViewGroup.
        if (scroller instanceof ScrollView && ((ScrollView) scroller).getChildCount() > 0
                && ((ScrollView) scroller).getChildAt(0) instanceof LinearLayout)
            argContainer = (LinearLayout) ((ScrollView) scroller).getChildAt(0);
        else {
            argContainer = new LinearLayout(this);
            argContainer.setOrientation(LinearLayout.VERTICAL);
            if (scroller instanceof ViewGroup)
                ((ViewGroup) scroller).addView(argContainer);
        }
    }

    protected void createWithLayout(Bundle savedInstanceState, int layoutId) {
        createLayout(savedInstanceState, layoutId);
    }

    protected void setupScrollView(MyScrollView scrollView) {
        scrollView.setSmoothScrollingEnabled(true);
    }

    /** The two headers over the value column: the variable name side and the value side. */
    protected void setupValueHeaders(boolean show, int leftLabelId, int rightLabelId) {
        // The header line is built only on the first call and added at the current end of
        // argContainer, so calling this before setupArgs puts it above the rows. Later calls only
        // change the texts, and the show flag hides or shows the shared parent, so both headers
        // change together.
        if (valueHeaderLeft == null) {
            LinearLayout headers = new LinearLayout(this);
            valueHeaderLeft = new TextView(this);
            valueHeaderRight = new TextView(this);
            headers.addView(valueHeaderLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            headers.addView(valueHeaderRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            argContainer.addView(headers);
        }
        valueHeaderLeft.setText(leftLabelId);
        valueHeaderRight.setText(rightLabelId);
        ((View) valueHeaderLeft.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Builds count argument rows; mask is the kinds of argument the screen may show. */
    protected void setupArgs(int count, int mask) {
        // Every widget of every row is created and left visible. The mask only records which kinds
        // the screen may show, and the subclass hides the widgets that do not fit.
        argViewMask = mask;
        argLayout = new LinearLayout[count];
        argLabel = new TextView[count];
        argEdit = new EditText[count];
        varButton = new ImageButton[count];
        valueButton = new ImageButton[count];
        argSpinner = new Spinner[count];
        argCheckbox = new ArgCheckBox[count];
        argSeekBar = new SeekBar[count];
        plusButton = new ImageButton[count];
        minusButton = new ImageButton[count];
        argValueText = new TextView[count];
        pluginButton = new ImageButton[count];
        argExtra = new LinearLayout[count];

        for (int i = 0; i < count; i++) {
            // Each row is vertical: the label, then the input line, then the extra line with the
            // seek bar.
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            argLayout[i] = row;

            argLabel[i] = new TextView(this);
            row.addView(argLabel[i]);

            LinearLayout line = new LinearLayout(this);
            argEdit[i] = new EditText(this);
            // The text field and the spinner each have weight 1, so when both are visible they
            // share the free width equally; when one is hidden the other takes all of it.
            line.addView(argEdit[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            argSpinner[i] = new Spinner(this);
            line.addView(argSpinner[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            argCheckbox[i] = new ArgCheckBox(this);
            line.addView(argCheckbox[i]);
            // makeButton gives each button a themed icon, or only a text description when the
            // theme has no icon.
            varButton[i] = makeButton(R.attr.iconVariable, "%");
            line.addView(varButton[i]);
            valueButton[i] = makeButton(R.attr.iconList, "...");
            line.addView(valueButton[i]);
            pluginButton[i] = makeButton(R.attr.iconPlugin, "+");
            line.addView(pluginButton[i]);
            row.addView(line);

            // Extra line: minus, seek bar, plus and value text, in that order.
            LinearLayout extra = new LinearLayout(this);
            argExtra[i] = extra;
            minusButton[i] = makeButton(R.attr.iconRemove, "-");
            extra.addView(minusButton[i]);
            argSeekBar[i] = new SeekBar(this);
            // Every seek bar reports to this activity, so the SeekBar callbacks receive bars from
            // all rows.
            argSeekBar[i].setOnSeekBarChangeListener(this);
            extra.addView(argSeekBar[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            plusButton[i] = makeButton(R.attr.iconAdd, "+");
            extra.addView(plusButton[i]);
            argValueText[i] = new TextView(this);
            extra.addView(argValueText[i]);
            row.addView(extra);

            // Only the value and variable buttons get this activity as click listener here; plus,
            // minus and plugin buttons have no listener set in this method.
            valueButton[i].setOnClickListener(this);
            varButton[i].setOnClickListener(this);
            final int index = i;
            // index is a final copy of i, so each listener refers to its own row. When
            // onArgChecked refuses the change, the box is set back without a second callback.
            argCheckbox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (!onArgChecked(index, checked))
                        argCheckbox[index].setCheckedNoSignal(!checked);
                }
            });
            // onNothingSelected does nothing, so only real selections reach onArgSelected.
            argSpinner[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onArgSelected(index, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Rows are appended in argument order, which keeps the view order the same as the
            // array index.
            argContainer.addView(row);
        }

        extrasLayout = new LinearLayout(this);
        extrasLayout.setOrientation(LinearLayout.VERTICAL);
        pluginTitle = new TextView(this);
        extrasLayout.addView(pluginTitle);
        dynamicVarButton = makeButton(R.attr.iconVariable, "%");
        dynamicVarButton.setOnClickListener(this);
        extrasLayout.addView(dynamicVarButton);
        // The plugin block stays hidden until setExtrasVisibility shows it.
        extrasLayout.setVisibility(View.GONE);
        argContainer.addView(extrasLayout);
    }

    protected void setupArgViews(int count, int mask) {
        setupArgs(count, mask);
    }

    /** The kinds of argument given to setupArgs. */
    protected int getArgViewMask() { return argViewMask; }

    private ImageButton makeButton(int iconAttr, String fallbackText) {
        ImageButton b = new ImageButton(this);
        // A theme attribute that does not resolve gives 0; the button then has no image and keeps
        // only the fallback text as its description.
        int icon = ThemeUtils.getThemedIconId(this, iconAttr);
        if (icon != 0)
            b.setImageResource(icon);
        else
            b.setContentDescription(fallbackText);
        return b;
    }

    // the names the Kotlin screens use for the row widgets
    public EditText[] getArgEditTextViews() { return argEdit; }
    public EditText[] getEditTexts() { return argEdit; }
    public TextView[] getArgLabels() { return argLabel; }
    public ImageButton[] getArgChooseButtons() { return valueButton; }
    public ArgCheckBox[] getArgCheckBoxes() { return argCheckbox; }
    public LinearLayout[] getArgLayouts() { return argLayout; }

    protected void setArgLines(int i, int lines) {
        argEdit[i].setMinLines(lines);
        argEdit[i].setMaxLines(Math.max(lines, 1) * 4);
        argEdit[i].setSingleLine(lines <= 1);
    }

    protected void setupSpinner(int i, String[] choices, int selected) {
        // Standard platform layouts are used for the closed spinner and for its drop-down.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        argSpinner[i].setAdapter(adapter);
        // A selection outside the choices, such as -1 for none, leaves the adapter's default
        // position 0 in place.
        if (selected >= 0 && selected < choices.length)
            argSpinner[i].setSelection(selected);
    }

    /** A row is shown when one of its widgets is. */
    protected void updateArg(int i) {
        // The loop stops at the first visible child. The method only ever sets the row to GONE; it
        // never makes a row visible again.
        boolean any = false;
        for (int c = 0; c < argLayout[i].getChildCount() && !any; c++)
            any = hasVisibleChild(argLayout[i].getChildAt(c));
        if (!any)
            argLayout[i].setVisibility(View.GONE);
    }

    /** The second line of a row is shown when one of its widgets is. */
    protected void updateArgExtras(int i, ElementHost host) {
        // The extra line is visible exactly when one of its widgets is. The host argument is not
        // read.
        argExtra[i].setVisibility(hasVisibleChild(argExtra[i]) ? View.VISIBLE : View.GONE);
    }

    private static boolean hasVisibleChild(View v) {
        // A hidden view counts as hidden together with all of its children, whatever their own
        // visibility flags are.
        if (v.getVisibility() != View.VISIBLE)
            return false;
        // A Spinner is a ViewGroup whose children are item views, and it may have none, for
        // example when its adapter is empty. It is therefore treated as a leaf, so a visible
        // spinner always counts as visible.
        if (!(v instanceof ViewGroup) || v instanceof Spinner)
            return true;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++)
            if (hasVisibleChild(g.getChildAt(i)))
                return true;
        return false;
    }

    protected void setExtrasVisibility(int visibility) {
        if (extrasLayout != null)
            extrasLayout.setVisibility(visibility);
    }

    protected void setPluginTitle(int titleId) {
        if (pluginTitle != null)
            pluginTitle.setText(titleId);
    }

    protected void updateLayout() {
        // Asks the container to measure and lay out again after rows have been shown or hidden.
        argContainer.requestLayout();
    }

    protected void setActionMode(boolean on) {
        setActionModeFlag(on);
        invalidateActionMode();
    }

    // the edited item --------------------------------------------------------------------------

    /** Takes the item whose arguments the rows show. */
    protected void setupFromContext(ElementHost edited) {
        // Plugin data is taken only when the item has some. Otherwise any earlier pluginData is
        // kept, or getPluginData creates an empty one later.
        host = edited;
        if (edited instanceof StateContext && ((StateContext) edited).getPluginData() != null)
            pluginData = ((StateContext) edited).getPluginData();
    }

    protected ElementHost getHost() { return host; }

    protected StateExtras getPluginData() {
        // Created empty on first use, so callers never get null.
        if (pluginData == null)
            pluginData = new StateExtras(new StateExtrasData());
        return pluginData;
    }

    /** True when the edited item takes a plugin's configuration. */
    protected boolean isPluginItem() {
        // False when no item is set or when the item is not a StateContext.
        return host instanceof StateContext && StateNames.isPlugin(((StateContext) host).getCode());
    }

    /** False, with a message, when the plugin is not configured and that is not allowed. */
    protected boolean validatePlugin(boolean notConfigured, boolean allowUnconfigured) {
        // Configured plugins always pass. An unconfigured one passes only when allowUnconfigured
        // is set; otherwise the user sees a long toast.
        if (notConfigured && !allowUnconfigured) {
            Toast.makeText(this, R.string.f_no_plugin_config_data, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /** A new item is being made: the rows stay hidden until its code is chosen. */
    protected void prepareNew() {
        // Assumes setupArgs has already run; with no rows the loop does nothing.
        creatingNew = true;
        for (LinearLayout row : argLayout)
            row.setVisibility(View.GONE);
    }

    protected void onCodeChosen() {
        // The flag is cleared only when an item exists. The options menu is rebuilt in every case,
        // and focus moves to the first field the user can see.
        if (creatingNew && host != null)
            creatingNew = false;
        invalidateOptionsMenu();
        View first = getFirstVisibleEdit();
        if (first != null)
            first.requestFocus();
    }

    private View getFirstVisibleEdit() {
        // A field counts only when both it and its row are VISIBLE. Null is returned when no row
        // shows a text field.
        for (int i = 0; i < argEdit.length; i++)
            if (argLayout[i].getVisibility() == View.VISIBLE && argEdit[i].getVisibility() == View.VISIBLE)
                return argEdit[i];
        return null;
    }

    /** Redraws the row of an argument, or all rows for -1. */
    public abstract void updateUi(int argIndex);

    /** An argument's value was changed by the user. */
    public void onArgChanged(int argIndex) {
        // The default redraws only the changed row; a subclass can widen the refresh to the rows
        // that depend on it.
        refreshArgs(argIndex);
    }

    /** The user checked or unchecked argument i's box; false puts the box back. */
    protected boolean onArgChecked(int i, boolean checked) {
        // The default accepts every change, so the box keeps whatever the user set.
        return true;
    }

    /** Argument i's spinner shows the choice at position. */
    protected void onArgSelected(int i, int position) {
    }

    /** The delegate configured the item: its arguments are taken over and shown. */
    public void applyHasArgs(ElementHost configured) {
        // Copies only when a different object comes back. Each argument is copied by the type the
        // edited item gives it, up to the shorter of the two argument counts, so with 3 arguments
        // in host and 2 in configured only 0 and 1 are copied. Types other than int, text and bool
        // are skipped.
        if (host != null && configured != host) {
            for (int i = 0; i < Math.min(host.getArgCount(), configured.getArgCount()); i++) {
                switch (host.getArgType(i)) {
                    case ElementHost.ARG_INT: host.getIntArg(i).setValue(configured.getIntArg(i).getValue()); break;
                    case ElementHost.ARG_TEXT: host.setStringArg(i, configured.getStringArg(i).getText()); break;
                    case ElementHost.ARG_BOOL: host.getBoolArg(i).setValue(configured.getBoolArg(i).isTrue()); break;
                    default: break;
                }
            }
        }
        // All rows are redrawn even when nothing was copied.
        updateUi(-1);
    }

    // values of the rows, as the edit helpers read and write them ------------------------------

    private boolean hasRow(int i) { return i >= 0 && i < argEdit.length; }

    public String getArg(int i) {
        // Out-of-range indexes give null here and in the other getters, and the setters ignore
        // them.
        return hasRow(i) ? argEdit[i].getText().toString() : null;
    }

    public String getArgText(int i) { return getArg(i); }

    public Boolean getArgB(int i) {
        return hasRow(i) ? argCheckbox[i].isChecked() : null;
    }

    public Integer getArgI(int i) {
        if (!hasRow(i))
            return null;
        // The widget read is chosen by visibility: the spinner position, else the seek bar
        // progress, else the field parsed as an integer. For example " 12 " gives 12, while "%num"
        // or "" gives null.
        if (argSpinner[i].getVisibility() == View.VISIBLE)
            return argSpinner[i].getSelectedItemPosition();
        if (argSeekBar[i].getVisibility() == View.VISIBLE)
            return argSeekBar[i].getProgress();
        try {
            return Integer.valueOf(argEdit[i].getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The index chosen in an argument's spinner. */
    public Integer getArgK(int i) {
        // Reads the spinner position even when the spinner is hidden.
        return hasRow(i) ? argSpinner[i].getSelectedItemPosition() : null;
    }

    public void setArgS(int i, String value) {
        if (hasRow(i)) {
            // Setting the text and then calling onArgChanged makes the row redraw; every picker
            // that writes into a row goes through here.
            argEdit[i].setText(value);
            onArgChanged(i);
        }
    }

    public void setArgValue(int i, String value) { setArgS(i, value); }

    public void setArgText(int i, String value) { setArgS(i, value); }

    public void setArgB(int i, boolean value) {
        if (hasRow(i)) {
            // setChecked also runs the box's own change listener when the state really changes, so
            // onArgChecked, or in applyArgSpec rows onArgChanged, runs before the explicit
            // onArgChanged call.
            argCheckbox[i].setChecked(value);
            onArgChanged(i);
        }
    }

    /** Redraws the given arguments' rows, whose look depends on a changed argument. */
    public void setSelectedArgs(int... indices) {
        refreshArgs(indices);
    }

    public void addTextChangedListener(int i, TextWatcher watcher) {
        if (hasRow(i))
            argEdit[i].addTextChangedListener(watcher);
    }

    /** Redraws the given arguments' rows; a subclass first keeps the rows' values in the edited item. */
    public void refreshArgs(int... indices) {
        // Rows are redrawn in the order given; with no indexes nothing happens.
        for (int i : indices)
            updateUi(i);
    }

    // the arguments given by an ArgTable, for screens without an edited item ------------------

    /** Shows each argument's label and reports its changes through onArgChanged. */
    protected void applyArgSpec(Context context, ArgTable spec) {
        // The loop stops at whichever ends first, the spec's arguments or the rows, so a spec
        // longer than the rows never reaches a missing widget.
        for (int i = 0; i < spec.getCount() && hasRow(i); i++) {
            final int index = i;
            argLabel[i].setText(ResourceStrings.getFormattedString(context, spec.getFlags(i)));
            // Text changes are reported when the field loses focus, not on every keystroke.
            argEdit[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        onArgChanged(index);
                }
            });
            // This replaces the listener from setupArgs, so in these rows onArgChecked is not
            // called and a change is never refused.
            argCheckbox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    onArgChanged(index);
                }
            });
        }
    }

    /** False, with a message, when a mandatory text argument is empty. */
    protected boolean validateArgs(Context context, ArgTable spec) {
        // Only text arguments that ArgSpec marks mandatory by name are checked, and whitespace
        // alone counts as empty. The first empty one shows a message naming it and stops the
        // check.
        for (int i = 0; i < spec.getCount() && hasRow(i); i++) {
            if (spec.getType(i) == ElementHost.ARG_TEXT && ArgSpec.isMandatory(spec.getName(i))
                    && argEdit[i].getText().toString().trim().length() == 0) {
                Toast.makeText(context, ResourceStrings.getFormattedString(context, R.string.f_zero_length_string,
                        ResourceStrings.getFormattedString(context, spec.getFlags(i))), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    // clicks and focus -------------------------------------------------------------------------

    /** True when the click is on one of the screen's shared buttons, which the subclass serves. */
    protected boolean handleClick(View v, ElementHost edited) {
        // The base class claims only dynamicVarButton; a subclass can override this to claim more
        // buttons.
        return v != null && v == dynamicVarButton;
    }

    /** The focused argument field, where picked values go. */
    protected View getFocusView(ElementHost edited) {
        // Only a focused EditText counts; focus on any other view gives null.
        View focus = getCurrentFocus();
        return focus instanceof EditText ? focus : null;
    }

    protected boolean shouldClearFocus(View view) {
        return view instanceof EditText;
    }

    private void insertIntoFocus(ElementHost edited, String text) {
        View focus = getFocusView(edited);
        // The focused field is used first, then row editIndex; with neither, the text is dropped.
        EditText target = focus instanceof EditText ? (EditText) focus : hasRow(editIndex) ? argEdit[editIndex] : null;
        if (target == null)
            return;
        // A selection of -1, meaning none, is clamped to 0, and start and end are ordered, so text
        // typed with selection 2..5 replaces characters 2 to 4, and a field with no selection gets
        // the text at the front.
        int start = Math.max(target.getSelectionStart(), 0), end = Math.max(target.getSelectionEnd(), 0);
        target.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** Picks a stored variable (and, with local, the item's own ones) into the focused field. */
    protected void showVariableSelect(int titleId, boolean local, ElementHost edited, List<String> extraNames) {
        // Caller-supplied names are put in front of the stored variable names.
        List<String> names = new ArrayList<>(TaskerVariables.getStoredNames(this, true, true));
        if (extraNames != null)
            names.addAll(0, extraNames);
        showNamePicker(titleId, names, edited);
    }

    /** Picks one of the variables that the item itself sets into the focused field. */
    protected void showDynamicVariableSelect(int titleId, boolean local, ElementHost edited, List<String> extraNames, List<String> dynamicNames) {
        // Without dynamic names this falls back to the stored-variable picker. With them, the
        // dynamic names come first and the extra names follow.
        if (dynamicNames == null) {
            showVariableSelect(titleId, local, edited, extraNames);
            return;
        }
        List<String> names = new ArrayList<>(dynamicNames);
        if (extraNames != null)
            names.addAll(extraNames);
        showNamePicker(titleId, names, edited);
    }

    private void showNamePicker(int titleId, List<String> names, final ElementHost edited) {
        // An empty list shows the title followed by ": 0" in place of a dialog.
        if (names.isEmpty()) {
            Toast.makeText(this, ResourceStrings.getFormattedString(this, titleId) + ": 0", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog answers through this Handler; message what 1 carries the chosen name under
        // "text", and other messages are ignored.
        RadioListDialog.newInstanceFromResource(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    insertIntoFocus(edited, msg.getData().getString("text"));
            }
        }, titleId).setItems(names).show(this);
    }

    /** Picks a profile's name into argument argIndex; enabledOnly limits it to enabled ones. */
    protected void pickProfile(final int argIndex, boolean enabledOnly) {
        // Reads the stored data to collect the names to offer.
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        List<String> names;
        if (enabledOnly)
            names = data.getEnabledProfileNames();
        else {
            names = new ArrayList<>();
            // Profiles without a name are left out, since they have nothing to put in the field.
            for (TaskerProfile p : data.getProfilesInProject(-1))
                if (p.hasName())
                    names.add(p.getName());
        }
        pickText(argIndex, R.string.word_profiles, names);
    }

    /** Picks one of items into argument argIndex's field. */
    protected void pickText(final int argIndex, int titleId, List<String> items) {
        // With nothing to choose, a short "title: 0" message is shown and no dialog opens.
        if (items.isEmpty()) {
            Toast.makeText(this, ResourceStrings.getFormattedString(this, titleId) + ": 0", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike showNamePicker, the choice replaces the whole text of row argIndex through
        // setArgS, which also redraws the row.
        RadioListDialog.newInstanceFromResource(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    setArgS(argIndex, msg.getData().getString("text"));
            }
        }, titleId).setItems(items).show(this);
    }

    protected void showChoiceDialog(final int titleId, List<String> items, int val){
    	// val is the string resource shown when there is nothing to choose.
    	if (items.size() == 0){
    		AppUtil.showShortMessageRes(this, val);
    	}else{

        	final RadioListDialog rd = RadioListDialog.newInstanceFromResource(
                    this,
                    new Handler(){
						@Override
						public void handleMessage(Message msg){
							if(msg.what == 1){
								
								String item = msg.getData().getString("text");
								
								// Calendar picks build a "/"-separated list instead of replacing
								// the field.
								if (titleId == R.string.dialog_title_calendar_cal){ // calendars
									// For example, a field holding "Home" and a pick of "Work"
									// becomes "Home/Work", and an empty field becomes just "Work".
									// Any "/+" inside the pick is written as "+".
									EditText et = argEdit[editIndex];
									if (et.length() > 0)
										et.append("/");
									et.append(item.replace("/+", "+"));
								}else
									AppUtil.replaceText(argEdit[editIndex], item);
							}
						}
			    	},
					titleId
                );
        	
			rd
			.setItems(items)
			.clearFilter()
			.show(this);
    	}
    }

    protected void showBluetoothDialog(final int titleId){
		// The list shown asks getBondedDevices for both flags; the answer is mapped by its index
		// into a second list fetched with only the address flag or only the name flag.
		final String[] items = BluetoothProfiles.getBondedDevices(true, true);
		if (items.length == 0)
			AppUtil.showShortMessageRes(this, R.string.message_no_bonded_bt_devices);
		else{
			final RadioListDialog rd = RadioListDialog.newInstanceFromResource(
					this,
					new Handler(){
						@Override
						public void handleMessage(Message msg){
							if(msg.what == 1){
								// The handler reads the chosen position rather than the text,
								// because the text shown is not the value written.
								final int index = msg.getData().getInt("index");
								if (titleId == R.string.dialog_title_bt_address){
									final String[] addresses = BluetoothProfiles.getBondedDevices(false, true);
									// The bonded list is fetched again and could differ from the
									// one shown, so the index is checked against the new length.
									if (index < addresses.length){
										AppUtil.appendPath(argEdit[editIndex], addresses[index]);
									}
								}else if (titleId == R.string.dialog_title_bt_name){
									final String[] names = BluetoothProfiles.getBondedDevices(true, false);
									if (index < names.length){
										AppUtil.appendPath(argEdit[editIndex], names[index]);
									}
								}
							}
						}
					},
					titleId
					).setItems(items);
			rd.show(this);
		}
	}
    
    protected void showBluetoothClassDialog(){
    	
    	// The major device class names come from this activity's resources, and the chosen name is
    	// passed by its text to AppUtil.appendPath for row editIndex.
    	final RadioListDialog rld = RadioListDialog.newInstanceFromResource(
				this,
				new Handler(){
					@Override
					public void handleMessage(Message msg){
						if(msg.what == 1){
							final String item = msg.getData().getString("text");
							AppUtil.appendPath(argEdit[editIndex], item);
						}
					}
				},
				R.string.pl_major_device_class
			).setItems(BluetoothProfiles.getMajorClassNames(getResources()));
		rld.show(this);
	}
    
    /** The kind of argument i as its spec names it ("f", "m", ...); null where there is none. */
    protected String getArgKind(int i) {
        // The default gives no kind for any row, so textOfKind finds no row and returns "" unless
        // a subclass overrides this.
        return null;
    }

    /** Whether pickValue has a picker for text arguments of kind. */
    protected static boolean hasValuePicker(String kind) {
        // Kinds outside the list have no case in pickValue and open nothing.
        return PICKER_KINDS.contains(kind);
    }

    /** The trimmed text of the first row whose argument is of kind, "" without one. */
    private String textOfKind(String kind) {
        // Used by dependent pickers: "sename" reads the "sname" row to find the scene, and "ctit"
        // and "cloc" read the "ccal" row.
        for (int i = 0; i < argEdit.length; i++)
            if (kind.equals(getArgKind(i)))
                return argEdit[i].getText().toString().trim();
        return "";
    }

    /** Opens the picker of kind for text argument i; the value picked replaces the row's text. */
    protected void pickValue(final int i, String kind) {
        // Both are set before any picker opens, because onActivityResult and the dialog handlers
        // read them after the picker answers.
        editIndex = i;
        valueKind = kind;
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        switch (kind) {
            case "f": case "d":
                // File and directory pickers start at the external storage root; "d" selects
                // directories and "f" selects files.
                startActivityForResult(FileSelect.getSelectIntent(this, Environment.getExternalStorageDirectory().getPath(),
                        kind.equals("d") ? FileSelect.SelectionMode.Dir : FileSelect.SelectionMode.File, null, false, true), REQUEST_VALUE);
                break;
            case "rtn": startActivityForResult(RingtoneUtil.createPickerIntent(RingtoneManager.TYPE_ALL), REQUEST_VALUE); break;
            case "latlong": startActivityForResult(new Intent(this, LocSelect.class), REQUEST_VALUE); break;
            // Contacts are picked straight into the field; "p" and "sms" pass true and "pv" passes
            // false.
            case "pv": case "p": case "sms": ContactHelper.pickContact(this, argEdit[i], !kind.equals("pv")); break;
            case "m": pickText(i, R.string.dt_task_select, data.getAlphaTaskNames()); break;
            case "prof": pickProfile(i, false); break;
            case "sname": pickText(i, R.string.word_scenes, data.getSceneNames(-1, Scene.SortOrder.Alpha, false)); break;
            // With no scene of the named kind, or an empty "sname" row, the list stays empty and
            // pickText shows its "0" message.
            case "sename": {
                List<String> names = new ArrayList<>();
                Scene scene = data.getScene(textOfKind("sname"));
                for (int e = 0; scene != null && e < scene.getElementCount(); e++)
                    names.add(scene.getElement(e).getName());
                pickText(i, R.string.word_element, names);
                break;
            }
            case "col": {
                // The picker starts at the field's colour when it is a valid hex colour and at
                // white otherwise.
                String colour = argEdit[i].getText().toString().trim();
                ColourPickerDialog.newInstance(this, new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        // Answer what 0 carries the colour as an int, which is written back as hex
                        // text.
                        if (m.what == 0)
                            setArgS(i, HexColorUtils.colorToHex(m.getData().getInt("colour")));
                    }
                }, HexColorUtils.isValidColor(colour) ? HexColorUtils.hexToColor(colour) : Color.WHITE).show(this);
                break;
            }
            // The calendar names are the keys of the map that DateFormatter returns.
            case "ccal":
                showChoiceDialog(R.string.dialog_title_calendar_cal, new ArrayList<>(DateFormatter.getCalendarNameMap(getContentResolver(), -1, true, true).keySet()),
                        R.string.warn_no_calendars);
                break;
            case "ctit": showChoiceDialog(R.string.dialog_title_calendar_tit, DateFormatter.getEventTitles(getContentResolver(), textOfKind("ccal")), R.string.warn_no_calendar_tits); break;
            case "cloc": showChoiceDialog(R.string.dialog_title_calendar_loc, DateFormatter.getEventLocations(getContentResolver(), textOfKind("ccal")), R.string.warn_no_calendar_tits); break;
            // Both kinds use the same dialog; the title id decides whether names or addresses are
            // written.
            case "btn": case "bta": showBluetoothDialog(kind.equals("btn") ? R.string.dialog_title_bt_name : R.string.dialog_title_bt_address); break;
            case "btc": showBluetoothClassDialog(); break;
            default: break;
        }
    }

    /** The text a picker started by pickValue answered with, null for none. */
    private String getPickedValue(int requestCode, Intent data) {
        // A contact answer is written into the field by ContactHelper itself. The field text is
        // returned so that onActivityResult writes it again through setArgS, which also redraws
        // the row.
        if (ContactHelper.isPickRequest(requestCode)) {
            boolean number = valueKind.equals("pv");
            ContactHelper.handleContactResult(requestCode, RESULT_OK, data, getContentResolver(), argEdit[editIndex], number ? 0 : 2, number);
            return argEdit[editIndex].getText().toString();
        }
        // Only pickValue's own request code is read from here on; any other code gives null and
        // the row is left as it is.
        if (requestCode != REQUEST_VALUE)
            return null;
        switch (valueKind) {
            case "rtn": return RingtoneUtil.uriToTitle(this, RingtoneManager.TYPE_ALL, RingtoneUtil.getPickedUri(data.getExtras()), true);
            case "latlong": {
                // The location answer is a packed LocationContext under "scntxt"; without it there
                // is no value.
                Bundle b = data.getBundleExtra("scntxt");
                LocationContext loc = b == null ? null : new LocationContext(new PackedObject(b));
                return loc == null ? null : LocationContext.toCoordString(LocationContext.toLatLng(loc.getLatitude(), loc.getLongitude()));
            }
            // "f" and "d" answers, and any other kind, are read as a FileSelect path.
            default: return data.getStringExtra(FileSelect.EXTRA_PATH);
        }
    }

    /** Picks an image for argument i in ImageSelect; its answer comes back as REQUEST_ICON. */
    protected void pickIcon(int i) {
        // All of the listed image sources are combined with bitwise or, so the picker offers each
        // of them.
        editIndex = i;
        startActivityForResult(ImageSelect.getIntent(this, ImageSelect.SOURCE_NONE | ImageSelect.SOURCE_BUILTIN | ImageSelect.SOURCE_APP
                | ImageSelect.SOURCE_ICON_PACK | ImageSelect.SOURCE_FILE | ImageSelect.SOURCE_IMAGE), REQUEST_ICON);
    }

    /** Picks apps for argument i in AppSelect; getPickedApps reads its answer. */
    protected void pickApp(int i) {
        editIndex = i;
        startActivityForResult(AppSelect.createLaunchIntent(true, false, false, false, false, true, null, null), REQUEST_APP);
    }

    /** The apps of AppSelect's answer, null when it holds none. */
    protected static AppArg getPickedApps(Intent data) {
        // The answer is a packed AppSelectState under "ssc". Every entry's package, class and
        // label is copied, in order, into a new AppArg.
        Bundle state = data.getBundleExtra("ssc");
        if (state == null)
            return null;
        AppSelectState apps = new AppSelectState(new PackedObject(state));
        AppArg arg = new AppArg();
        for (int i = 0; i < apps.size(); i++)
            arg.add(apps.getPackageName(i), apps.getClassName(i), apps.getLabel(i));
        return arg;
    }

    /** False, with the editor's message, when row i holds neither a variable nor a number from min to max. */
    protected boolean checkNumber(int i, int min, int max) {
        // Leading and trailing spaces are ignored, so " 5 " is read as 5.
        String s = argEdit[i].getText().toString().trim();
        // Empty text and text that refers to a variable pass, since their value is only known when
        // the item runs.
        if (s.length() == 0 || TaskerVariables.containsVarRef(s))
            return true;
        try {
            // With min 0 and max 100, "150" fails the range and "abc" fails to parse and is
            // logged; both show the same message naming the row's label.
            int value = Integer.parseInt(s);
            if (value >= min && value <= max)
                return true;
        } catch (NumberFormatException e) {
            Logger.logWarning("HasArgsEdit", "not a number: " + s);
        }
        Toast.makeText(this, ResourceStrings.getFormattedString(this, R.string.f_zero_length_num, argLabel[i].getText().toString()), Toast.LENGTH_LONG).show();
        return false;
    }

    /** The names of the files the media picker offers, as a regular expression. */
    protected String getMediaSpec() {
        // Matches names that end in one of the listed extensions, for example "song.mp3" but not
        // "song.txt".
        return ".*\\.(mp3|ogg|oga|wav|m4a|aac|flac|mid|amr)";
    }

    /** Picks a media file; the handler gets what 1 with its path as "text". */
    protected void pickMedia(Handler handler, String nameMatch) {
        // Only one media pick is tracked at a time: a second call replaces the handler of the
        // first.
        mediaHandler = handler;
        startActivityForResult(FileSelect.getSelectIntent(this, Environment.getExternalStorageDirectory().getPath(),
                FileSelect.SelectionMode.File, nameMatch, false, true), REQUEST_MEDIA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Media answers are checked first, so REQUEST_MEDIA is never read as a pickValue answer.
        if (requestCode == REQUEST_MEDIA && mediaHandler != null) {
            if (resultCode == RESULT_OK && data != null) {
                Message m = Message.obtain(mediaHandler, 1);
                Bundle b = new Bundle();
                b.putString("text", data.getStringExtra(FileSelect.EXTRA_PATH));
                m.setData(b);
                mediaHandler.sendMessage(m);
            }
            mediaHandler = null;
        } else if (valueKind != null && resultCode == RESULT_OK && data != null && hasRow(editIndex)) {
            // Answers are read only while valueKind is set, and row editIndex must still exist; a
            // null value leaves the row as it is.
            String value = getPickedValue(requestCode, data);
            valueKind = null;
            if (value != null)
                setArgS(editIndex, value);
        }
    }

    // menus ------------------------------------------------------------------------------------

    protected boolean addHelpMenu(Menu menu, int helpThisScreenLabelId, int helpIndexLabelId) {
        // The cancel item is always added; a label id of -1 leaves out that help item.
        ActionMenus.addCancelMenuItem(this, MENU_CANCEL, menu);
        if (helpThisScreenLabelId != -1)
            menu.add(Menu.NONE, MENU_HELP_SCREEN, Menu.NONE, ResourceStrings.getFormattedString(this, helpThisScreenLabelId));
        if (helpIndexLabelId != -1)
            menu.add(Menu.NONE, MENU_HELP_INDEX, Menu.NONE, ResourceStrings.getFormattedString(this, helpIndexLabelId));
        return true;
    }

    protected boolean createMenu(Menu menu, int helpThisScreenLabelId, int helpIndexLabelId) {
        return addHelpMenu(menu, helpThisScreenLabelId, helpIndexLabelId);
    }

    /** Serves the help items; indexPage and screenPage are help pages, either may be null. */
    protected boolean handleHelpItem(MenuItem item, String indexPage, String screenPage) {
        // A help item whose page is null falls through to the superclass like any other item, and
        // its result is returned.
        if (item.getItemId() == MENU_HELP_SCREEN && screenPage != null)
            HTMLView.showHelp(this, screenPage, -1, HTMLView.Style.Inform);
        else if (item.getItemId() == MENU_HELP_INDEX && indexPage != null)
            HTMLView.show(this, indexPage, -1, HTMLView.Style.Inform);
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    protected boolean handleOptionsItem(MenuItem item, String indexPage, String screenPage) {
        return handleHelpItem(item, indexPage, screenPage);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window does not outlive
        // the activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        super.onDestroy();
    }
}
