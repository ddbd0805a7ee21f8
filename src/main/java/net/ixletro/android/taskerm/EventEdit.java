/*
 * Runs the event editor screen. onCreate builds one row per argument slot of the largest event,
 * then loads the given or restored event or opens a two-step picker whose choice goes through
 * applyEventCode. updateUiFromEvent draws rows from the event and saveUiToEvent reads typed values
 * back before any save or refresh. The EventHelper is told of codes, choices, plugin data and
 * permissions, and decides which rows hide. Back and home validate, save and return the bundle;
 * cancel returns nothing.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.EventHelper;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one event of a profile: its code (picked by category and name for a new event), its
 * priority and its arguments, laid out from the event's spec. As StateEdit, it takes and returns
 * the event as a bundle under "scntxt".
 */
public class EventEdit extends HasArgsEdit implements ResultCallback {

    /**
     * Request code of the plugin editor, matched in onActivityResult; REQUEST_APP comes from the
     * base class.
     */
    private static final int REQUEST_PLUGIN = 1;
    private static final int MENU_PICK_EVENT = 8;

    /**
     * Stays null until an event is loaded or picked; handlers check it first, and with it null
     * back or home just close.
     */
    private EventContext event;
    /** The most arguments an event has: each gets its row. */
    private int maxArgs;
    public EventHelper helper = new EventHelper(this);

    /**
     * Scans every event of every category, so the rows built once in onCreate fit any event picked
     * later: if the largest event has 6 arguments, 6 rows exist and a 2-argument event hides the
     * other 4.
     */
    private static int getMaxArgs() {
        int max = 0;
        for (int c = 0; c < EventSpecs.getCategoryCount(); c++)
            for (int e = 0; e < EventSpecs.getEventCountInCategory(c); e++)
                max = Math.max(max, EventSpecs.getArgCount(EventSpecs.getEventIdInCategory(c, e)));
        return max;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Typed values go into the event first so a restart keeps unsaved edits; the key "tev" is
        // the one onCreate reads on restore.
        super.onSaveInstanceState(outState);
        if (event != null) {
            saveUiToEvent();
            outState.putBundle("tev", event.toPackedObject(0).toBundle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.createLayout(savedInstanceState, R.layout.arglist);
        setTitle(R.string.word_event);
        maxArgs = getMaxArgs();
        // The rows must exist before listeners are set and before any event is drawn into them.
        setupArgs(maxArgs, 0xffff);
        for (int i = 0; i < maxArgs; i++)
            pluginButton[i].setOnClickListener(this);

        // A fresh start takes the caller's event, a restart the saved one; restored without a
        // saved event, neither branch runs and event stays null.
        Bundle b = savedInstanceState == null ? getIntent().getBundleExtra("scntxt") : savedInstanceState.getBundle("tev");
        if (b != null) {
            event = new EventContext(new PackedObject(b));
            updateUiFromEvent(-1);
        } else if (savedInstanceState == null) {
            // A new event has no code yet, so the picker decides it; cancelling the picker then
            // closes the screen.
            prepareNew();
            showEventPicker();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionMenus.addLabeledMenuItem(this, MENU_PICK_EVENT, 0, R.string.word_event, menu);
        return addHelpMenu(menu, R.string.ml_help_this_screen, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home saves like back; only MENU_CANCEL drops the edits.
                saveAndExit();
                return true;
            case MENU_CANCEL:
                finish();
                return true;
            case MENU_PICK_EVENT:
                showEventPicker();
                return true;
            default:
                // Before an event is chosen the general page is shown, afterwards a page named by
                // the event's tag under "eh".
                return handleHelpItem(item, null, event == null ? "activity_eventedit.html"
                        : getHelpPath("eh", EventSpecs.getEventTag(event.getCode()) + ".html"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves rather than discarding; saveAndExit keeps the screen open when a value fails
        // its check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Picks a category, then an event of it. */
    private void showEventPicker() {
        List<String> categories = new ArrayList<>();
        for (int c = 0; c < EventSpecs.getCategoryCount(); c++)
            categories.add(EventSpecs.getCategoryLabel(getResources(), EventSpecs.getCategoryAt(c)));
        RadioListDialog.newInstanceFromResource(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // What 1 carries the chosen index; any other message closes the screen only while
                // no event exists, so cancelling a re-pick keeps the current event.
                if (msg.what == 1)
                    showEventsOf(msg.getData().getInt("index"));
                else if (event == null)
                    finish();
            }
        }, R.string.word_event).setItems(categories).show(this);
    }

    private void showEventsOf(int category) {
        // Codes runs parallel to names and leaves out unsupported events, so a chosen index maps
        // through codes: if a category's second event is unsupported, the second row shown is its
        // third event.
        final List<Integer> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int e = 0; e < EventSpecs.getEventCountInCategory(category); e++) {
            int code = EventSpecs.getEventIdInCategory(category, e);
            if (EventSpecs.isEventSupported(code)) {
                codes.add(code);
                names.add(EventSpecs.getEventName(code));
            }
        }
        RadioListDialog.newInstanceFromResource(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    applyEventCode(codes.get(msg.getData().getInt("index")));
                else if (event == null)
                    finish();
            }
        }, R.string.word_event).setItems(names).show(this);
    }

    private void applyEventCode(int code) {
        // The helper is told the code ahead of the reset and the defaults that follow.
        helper.selectItem(code);
        if (event == null)
            event = new EventContext(code);
        else
            event.reset(code);
        // a number starts at its spec's default ("100:15000:1000": 1000), as a new action's does; "" and "?" give none
        for (int i = 0; i < event.getArgCount(); i++)
            if (event.getArgType(i) == ElementHost.ARG_INT && ArgSpec.getDefaultValue(EventSpecs.getArgName(code, i)) != Integer.MIN_VALUE)
                event.setIntArg(i, ArgSpec.getDefaultValue(EventSpecs.getArgName(code, i)));
        // Runs once the spec defaults are in place; then the menu is rebuilt, every row redrawn
        // and onCodeChosen called.
        helper.applyConfigurable(event);
        invalidateOptionsMenu();
        updateUiFromEvent(-1);
        onCodeChosen();
    }

    @Override
    public void updateUi(int argIndex) {
        if (event != null)
            updateUiFromEvent(argIndex);
    }

    private void updateUiFromEvent(int argIndex) {
        final int code = event.getCode();
        helper.selectItem(code);
        if (getActionBar() != null)
            getActionBar().setSubtitle(EventSpecs.getEventName(code));
        // Rows past maxArgs don't exist, so the count is capped. argIndex -1 redraws every row,
        // otherwise just that one: 2 gives rows 2 to 3, and -1 with 4 arguments gives 0 to 4.
        int count = Math.min(event.getArgCount(), maxArgs);
        int from = argIndex == -1 ? 0 : argIndex, to = argIndex == -1 ? count : argIndex + 1;
        if (argIndex == -1)
            setupFromContext(event);

        for (int i = from; i < to; i++) {
            // Every widget starts hidden and the argument's type turns on the ones it uses.
            int edit = View.GONE, spinner = View.GONE, check = View.GONE, plugin = View.GONE, valueText = View.GONE;
            argLabel[i].setText(event.getArgLabel(getResources(), i));
            switch (event.getArgType(i)) {
                case ElementHost.ARG_INT: {
                    String[] options = EventSpecs.getArgOptions(getResources(), code, i, event);
                    IntParam ip = event.getIntArg(i);
                    // A variable can't be a spinner position, so an int with options shows as a
                    // spinner only while it holds a plain value, which is the selected position.
                    if (options != null && !ip.isVariable()) {
                        setupSpinner(i, options, ip.getValue());
                        spinner = View.VISIBLE;
                    } else {
                        argEdit[i].setText(ip.getValueText());
                        argEdit[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        edit = View.VISIBLE;
                    }
                    break;
                }
                case ElementHost.ARG_TEXT:
                    argEdit[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    argEdit[i].setText(event.getStringArg(i).getText());
                    edit = View.VISIBLE;
                    break;
                case ElementHost.ARG_APP:
                    // Apps show as text only; they change through the value button and return in
                    // onActivityResult.
                    argValueText[i].setText(event.getPackageArg(i).toString());
                    valueText = View.VISIBLE;
                    break;
                case ElementHost.ARG_BOOL:
                    argCheckbox[i].setCheckedNoSignal(event.getBoolArg(i).isTrue());
                    check = View.VISIBLE;
                    break;
                case ElementHost.ARG_PLUGIN:
                    argValueText[i].setText(event.getBundleArg(i).getDescription(true));
                    valueText = View.VISIBLE;
                    // Other events show the bundle without a button to edit it.
                    plugin = EventSpecs.isPluginEvent(code) ? View.VISIBLE : View.GONE;
                    break;
                default:
                    break;
            }
            // the edit helper hides the rows that the other arguments make irrelevant
            argLayout[i].setVisibility(helper.hidesArg(i) ? View.GONE : View.VISIBLE);
            argEdit[i].setVisibility(edit);
            varButton[i].setVisibility(edit);
            // The value button shows when the helper enables the row, for apps, or for text whose
            // kind has a value picker.
            valueButton[i].setVisibility(helper.isItemEnabled(i) || event.getArgType(i) == ElementHost.ARG_APP
                    || (event.getArgType(i) == ElementHost.ARG_TEXT && hasValuePicker(getArgKind(i))) ? View.VISIBLE : View.GONE);
            argSpinner[i].setVisibility(spinner);
            argCheckbox[i].setVisibility(check);
            argSeekBar[i].setVisibility(View.GONE);
            plusButton[i].setVisibility(View.GONE);
            minusButton[i].setVisibility(View.GONE);
            pluginButton[i].setVisibility(plugin);
            argValueText[i].setVisibility(valueText);
            updateArg(i);
            updateArgExtras(i, event);
        }
        // Only a full redraw hides rows past the event's count, applies the helper's defaults and
        // updates the layout.
        if (argIndex == -1) {
            // the edit helper reads every row, so the rows it hides are decided again once all hold their values
            for (int i = 0; i < count; i++)
                argLayout[i].setVisibility(helper.hidesArg(i) ? View.GONE : View.VISIBLE);
            for (int i = count; i < maxArgs; i++)
                argLayout[i].setVisibility(View.GONE);
            helper.applyDefaultValue(event, -1);
            updateLayout();
        }
    }

    @Override
    public void refreshArgs(int... indices) {
        if (event == null)
            return;
        // Typed values reach the event first, so the refresh works from what is on screen.
        saveUiToEvent();
        super.refreshArgs(indices);
    }

    @Override
    protected boolean onArgChecked(int i, boolean checked) {
        // With no event every check change is accepted; otherwise the helper answers.
        return event == null || helper.setItemFlag(i, checked);
    }

    /** A choice the event doesn't hold yet is kept and handed to the edit helper. */
    @Override
    protected void onArgSelected(int i, int position) {
        // Rows past the event's arguments, non-int rows and a position equal to the current value
        // are ignored, so a redraw that sets the spinner to the event's own value never reaches
        // the helper.
        if (event == null || i >= event.getArgCount() || event.getArgType(i) != ElementHost.ARG_INT
                || event.getIntArg(i).getValue() == position)
            return;
        event.setIntArg(i, position);
        helper.setItemRange(i, position);
    }

    /**
     * App and plugin arguments are skipped, as they are written directly when their results
     * arrive.
     */
    private void saveUiToEvent() {
        for (int i = 0; i < Math.min(event.getArgCount(), maxArgs); i++) {
            switch (event.getArgType(i)) {
                case ElementHost.ARG_INT:
                    // A visible spinner means the value is its position; otherwise "12" stores 12,
                    // "%x" stores a variable, an empty box keeps the old value, and "12a" is
                    // logged and the old value kept.
                    if (argSpinner[i].getVisibility() == View.VISIBLE)
                        event.setIntArg(i, argSpinner[i].getSelectedItemPosition());
                    else {
                        String s = argEdit[i].getText().toString().trim();
                        if (TaskerVariables.containsVarRef(s))
                            event.getIntArg(i).setVariable(s);
                        else if (s.length() > 0) {
                            try {
                                event.setIntArg(i, Integer.parseInt(s));
                            } catch (NumberFormatException e) {
                                Logger.logWarning("EventEdit", "not a number: " + s);
                            }
                        }
                    }
                    break;
                case ElementHost.ARG_TEXT:
                    event.setStringArg(i, argEdit[i].getText().toString());
                    break;
                case ElementHost.ARG_BOOL:
                    event.setBoolArg(i, argCheckbox[i].isChecked());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Numbers are checked before anything is saved, so a bad value leaves event and screen
     * untouched; then come the save, the plugin data check and the permission check, each able to
     * keep the screen open, and only then the result under "scntxt".
     */
    private void saveAndExit() {
        if (event == null) {
            finish();
            return;
        }
        for (int i = 0; i < Math.min(event.getArgCount(), maxArgs); i++) {
            // a number field, not a row of choices, takes a number within its spec's range ("1:999999:1": 1 to 999999)
            if (event.getArgType(i) == ElementHost.ARG_INT && argEdit[i].getVisibility() == View.VISIBLE
                    && !checkNumber(i, EventSpecs.getArgMinimum(event.getCode(), i), EventSpecs.getArgMaximum(event.getCode(), i)))
                return;
        }
        saveUiToEvent();
        for (int i = 0; i < Math.min(event.getArgCount(), maxArgs); i++) {
            // A plugin event can't be saved without configuration data from its plugin editor.
            if (event.getArgType(i) == ElementHost.ARG_PLUGIN && EventSpecs.isPluginEvent(event.getCode())
                    && !event.getBundleArg(i).hasConfigData()) {
                Toast.makeText(this, R.string.f_no_plugin_config_data, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (!helper.checkPermissionAndReport())
            return;
        Intent result = new Intent();
        result.putExtra("scntxt", event.toPackedObject(0).toBundle());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; a true from handleClick ends it here.
        if (event == null || handleClick(v, event))
            return;
        for (int i = 0; i < argLayout.length; i++) {
            if (v == varButton[i]) {
                argEdit[i].requestFocus();
                // editIndex records the row, since variable picks and activity results land in
                // whatever row it names.
                editIndex = i;
                showVariableSelect(R.string.dialog_title_variable_select, false, event, null);
            } else if (v == valueButton[i]) {
                editIndex = i;
                // Apps open the app picker, rows the helper enables go to the helper, other rows
                // to the generic value picker.
                if (event.getArgType(i) == ElementHost.ARG_APP)
                    pickApp(i);
                else if (helper.isItemEnabled(i))
                    helper.addDisposable(new IndexedHasArgs<EventContext>(i, event));
                else
                    pickValue(i, getArgKind(i));
            } else if (v == pluginButton[i]) {
                editIndex = i;
                Intent intent = ActionLimits.getEditIntent(getPackageManager(), ActionLimits.PluginType.Event, event.getCode(), null);
                if (intent != null)
                    startActivityForResult(intent, REQUEST_PLUGIN);
            }
        }
    }

    @Override
    protected String getArgKind(int i) {
        // The kind named by the event's spec for the row, or null without an event or past its
        // arguments.
        return event != null && i < event.getArgCount() ? ArgSpec.getName(EventSpecs.getArgName(event.getCode(), i)) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP && resultCode == RESULT_OK && data != null && event != null) {
            AppArg apps = getPickedApps(data);
            if (apps != null) {
                event.setPackageArg(editIndex, apps);
                updateUiFromEvent(editIndex);
            }
        } else if (requestCode == REQUEST_PLUGIN && resultCode == RESULT_OK && event != null) {
            Bundle bundle = ActionLimits.getResultBundle(data);
            // A null bundle is ignored; one too large is refused with a message and the old data
            // kept.
            if (bundle != null && ActionLimits.isBundleSizeOk(bundle)) {
                event.getBundleArg(editIndex).setBundle(bundle);
                // The helper is told after the bundle is stored, so it sees the new data.
                helper.onBundleReady(this, editIndex, event.getBundleArg(editIndex));
                updateUiFromEvent(editIndex);
            } else if (bundle != null)
                Toast.makeText(this, R.string.f_plugin_data_too_large, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar changes still reach the helper by row, though this screen never shows the bars.
        for (int i = 0; i < argSeekBar.length; i++)
            if (argSeekBar[i] == seekBar)
                helper.setItemRange(i, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResult(PermissionRequester requester, MessageError error) {
        helper.handlePermissionResult(requester, error);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.runDelegateStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.runDelegateStop();
    }

    @Override
    public void onDestroy() {
        // The helper is released before the activity itself.
        helper.onDestroy();
        super.onDestroy();
    }
}
