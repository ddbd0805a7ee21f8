/*
 * Edits one action on a screen whose argument rows are made once for the largest spec and then
 * shown, hidden and filled for the chosen code. The flow is: pick a code, build the action with
 * spec defaults, show the rows with updateUiFromAction, copy them back with saveUiToAction, check
 * them with validate, and return the packed bundle. An If section below the rows lists the
 * conditions with joiner spinners between them and is rebuilt from the action after each change.
 * ActionEditHelper gets the action after each configuration, decides hints, hidden rows, value
 * pickers and permission checks, and follows the activity's resume, pause and destroy.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

import io.reactivex.Single;

import java.util.List;

/**
 * Edits one action of a task: its code (picked in the action picker for a new action) and its
 * arguments, one row each, laid out from the action's spec. The result carries the action as a
 * bundle under "actisss" and its index in the task under "actionindex".
 */
public class ActionEdit extends HasArgsEdit implements ResultCallback {

    /** What the screen returns besides the edited action. */
    public enum Mode { None }

    /**
     * Request code for the plugin's own edit screen; its result arrives in onActivityResult.
     */
    private static final int REQUEST_PLUGIN = 1;
    private static final int MENU_PICK_ACTION = 8;

    private Action action;
    /**
     * -9999 stands for no index given by the intent or the saved state, and is returned unchanged.
     */
    private int actionIndex = -9999;
    /**
     * Set from the "raf" extra by enum name and handed back in the result.
     */
    private Mode mode = Mode.None;
    /** The If section: its header, then each condition's row, with the joiner's row between two. */
    private LinearLayout conditionAnchor;

    public ActionEditHelper helper = new ActionEditHelper(this);

    /** Shows the help page helpId, at anchor when one is given. */
    public static void showHelp(Activity activity, String helpId, String anchor) {
        // E.g. helpId "x" with anchor "top" opens "x.html#top".
        HTMLView.showHelp(activity, helpId + ".html" + (anchor == null ? "" : "#" + anchor), -1, HTMLView.Style.Inform);
    }

    private static int getMaxArgs() {
        // Rows are made for the largest argument count over all specs, so any code picked later
        // fits; null spec slots are skipped.
        int max = 0;
        for (FlaggedMessage spec : ActionInfoUtil.getActionSpecs())
            if (spec != null)
                max = Math.max(max, spec.getCount());
        return max;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Typed text is copied into the action first, so a restart keeps edits not yet saved.
        if (action != null) {
            saveUiToAction();
            outState.putBundle("act", action.toPackedObject(0).toBundle());
        }
        outState.putInt("actionindex", actionIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and the base rows must exist before the rows are wired and the If section is
        // added.
        super.createLayout(savedInstanceState, R.layout.arglist);
        setTitle(R.string.word_action);

        Intent intent = getIntent();
        if (intent.hasExtra("raf"))
            mode = Mode.valueOf(intent.getStringExtra("raf"));

        int max = getMaxArgs();
        setupArgs(max, 0xffff);
        for (int i = 0; i < max; i++) {
            plusButton[i].setOnClickListener(this);
            minusButton[i].setOnClickListener(this);
            pluginButton[i].setOnClickListener(this);
        }
        // The If section goes last in the scroller's inner list, below all argument rows, and
        // stays hidden until an action is shown.
        ViewGroup list = (ViewGroup) ((ViewGroup) findViewById(R.id.content_scroller)).getChildAt(0);
        conditionAnchor = (LinearLayout) getLayoutInflater().inflate(R.layout.condition_anchor, list, false);
        conditionAnchor.setVisibility(View.GONE);
        conditionAnchor.findViewById(R.id.condition_add).setOnClickListener(this);
        list.addView(conditionAnchor);

        Bundle b;
        if (savedInstanceState == null) {
            // On first start the index comes from the "actioncode" extra and the action from the
            // "aci" bundle; after a restart both come from the saved state.
            actionIndex = intent.getIntExtra("actioncode", -9999);
            b = intent.getBundleExtra("aci");
        } else {
            actionIndex = savedInstanceState.getInt("actionindex", -9999);
            b = savedInstanceState.getBundle("act");
        }

        if (b != null) {
            action = new Action(new PackedObject(b));
            updateUiFromAction(-1);
            helper.onConfigure(action);
        } else if (savedInstanceState == null) {
            prepareNew();
            showActionPicker();
        }
    }

    public Action getAction() { return action; }

    @Override
    protected String getArgKind(int i) {
        // Null past the spec's arguments or before an action exists.
        return action != null && i < ActionInfoUtil.getSpecMaxArgs(action.getCode()) ? ActionInfoUtil.getArgString(action.getCode(), i) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionMenus.addLabeledMenuItem(this, MENU_PICK_ACTION, 0, R.string.word_action, menu);
        return addHelpMenu(menu, R.string.ml_help_this_screen, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveAndExit();
                return true;
            case MENU_CANCEL:
                finish();
                return true;
            case MENU_PICK_ACTION:
                showActionPicker();
                return true;
            default:
                // Any other item is a help item, pointing at the page of the current code, e.g.
                // "ah_12.html".
                return handleHelpItem(item, null, action == null ? "activity_actionedit.html"
                        : "ah_" + action.getCode() + ".html");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and returns, like home; the cancel item is the way to leave without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showActionPicker() {
        final ActionPickerDialog picker = new ActionPickerDialog(this);
        if (action != null)
            picker.setSelectedCode(action.getCode());
        // A cancel also dismisses the dialog, so this runs after onCancel too; applyActionCode
        // ignores -1 and an unchanged code.
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                applyActionCode(picker.getSelectedCode());
                dialog = null;
            }
        });
        picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // Cancelling the first pick leaves nothing to edit, so the screen closes.
                if (action == null)
                    finish();
                dialog = null;
            }
        });
        picker.show();
        dialog = picker;
    }

    private void applyActionCode(int code) {
        // Picking the same code keeps the action and its arguments; only a new code builds a fresh
        // action, and onCodeChosen runs either way.
        if (code != -1 && (action == null || code != action.getCode())) {
            helper.activateAt(code);
            action = new Action(code);
            // Defaults are in place before the helper sees the action, so applyConfigurable works
            // on filled arguments.
            for (int i = 0; i < ActionInfoUtil.getSpecMaxArgs(code); i++)
                initArg(code, i);
            helper.applyConfigurable(action);
            invalidateOptionsMenu();
            updateUiFromAction(-1);
            helper.onConfigure(action);
        }
        onCodeChosen();
    }

    /** Gives a new action's argument i its spec's kind and default value. */
    private void initArg(int code, int i) {
        switch (ActionInfoUtil.getSpecArgValue(code, i)) {
            case ElementHost.ARG_INT: {
                // a spec without a default ("") gives the marker MIN_VALUE, which starts at 0 as in StateEdit
                int value = ActionInfoUtil.getDefaultArg(code, i);
                action.setArg(i, value == Integer.MIN_VALUE ? 0 : value);
                break;
            }
            case ElementHost.ARG_TEXT: action.setArg(i, ""); break;
            case ElementHost.ARG_APP: action.putArg(i, new AppArg()); break;
            // The boolean default is read from the name of the spec entry.
            case ElementHost.ARG_BOOL: action.setArg(i, ArgSpec.isTrue(ActionInfoUtil.getSpec(code).getName(i))); break;
            // These getters create an empty plugin or icon argument at i.
            case ElementHost.ARG_PLUGIN: action.getBundleArg(i); break;
            default: action.getImageArg(i); break;
        }
    }

    @Override
    public void updateUi(int argIndex) {
        if (action != null)
            updateUiFromAction(argIndex);
    }

    /** Shows the rows of the action's arguments; -1 rebuilds all rows. */
    private void updateUiFromAction(int argIndex) {
        final int code = action.getCode();
        helper.activateAt(code);
        if (getActionBar() != null)
            getActionBar().setSubtitle(action.getDisplayName());

        int count = ActionInfoUtil.getSpecMaxArgs(code);
        // -1 covers all spec rows, any other index only its own row: 2 gives from 2 to 3, that is
        // row 2 alone.
        int from = argIndex == -1 ? 0 : argIndex, to = argIndex == -1 ? count : argIndex + 1;
        if (argIndex == -1) {
            setupFromContext(action);
            // End If and End For close a block: the runner checks no condition of theirs
            conditionAnchor.setVisibility(code == 38 || code == 40 ? View.GONE : View.VISIBLE);
            showCondition();
        }

        for (int i = from; i < to && i < argLayout.length; i++) {
            int edit = View.GONE, spinner = View.GONE, check = View.GONE, seek = View.GONE, value = View.GONE,
                    plugin = View.GONE, valueText = View.GONE;
            argLabel[i].setText(ActionInfoUtil.getArgLabel(getResources(), code, i));
            switch (ActionInfoUtil.getSpecArgValue(code, i)) {
                case ElementHost.ARG_INT: {
                    IntParam ip = action.getIntArg(i);
                    String[] labels = ActionInfoUtil.getFieldLabels(getResources(), code, i, action);
                    // A variable in a choice argument cannot be a spinner position, so it is shown
                    // as editable text.
                    if (labels != null && !ip.isVariable()) {
                        setupSpinner(i, labels, ip.getValue());
                        spinner = View.VISIBLE;
                    } else {
                        argEdit[i].setText(ip.getValueText());
                        argEdit[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        edit = View.VISIBLE;
                    }
                    break;
                }
                case ElementHost.ARG_TEXT:
                    setArgLines(i, 1);
                    argEdit[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    argEdit[i].setText(action.getStringArg(i).getText());
                    edit = View.VISIBLE;
                    // The value button appears when the helper offers values for the row or the
                    // argument's kind has a picker.
                    if (helper.isItemEnabled(i) || hasValuePicker(ActionInfoUtil.getArgString(code, i)))
                        value = View.VISIBLE;
                    break;
                case ElementHost.ARG_APP:
                    argValueText[i].setText(action.getAppArg(i).toString());
                    valueText = View.VISIBLE;
                    value = View.VISIBLE;
                    break;
                case ElementHost.ARG_BOOL:
                    argCheckbox[i].setCheckedNoSignal(action.getBoolArg(i).isTrue());
                    check = View.VISIBLE;
                    break;
                case ElementHost.ARG_PLUGIN:
                    argValueText[i].setText(action.getBundleArg(i).getDescription(false));
                    valueText = View.VISIBLE;
                    // Only plugin actions get the button that opens the plugin's edit screen;
                    // other bundle arguments just show their description.
                    plugin = ActionInfoUtil.isPlugin(code) ? View.VISIBLE : View.GONE;
                    break;
                default:
                    argValueText[i].setText(action.getImageArg(i).isEmpty() ? "" : action.getImageArg(i).getText());
                    valueText = View.VISIBLE;
                    value = View.VISIBLE;
                    break;
            }
            // the edit helper hides the rows that the other arguments make irrelevant
            argLayout[i].setVisibility(helper.hidesArg(i) ? View.GONE : View.VISIBLE);
            argEdit[i].setVisibility(edit);
            varButton[i].setVisibility(edit);
            argSpinner[i].setVisibility(spinner);
            argCheckbox[i].setVisibility(check);
            // seek is never made visible here, so this method hides the seek bar and its plus and
            // minus buttons.
            argSeekBar[i].setVisibility(seek);
            plusButton[i].setVisibility(seek);
            minusButton[i].setVisibility(seek);
            valueButton[i].setVisibility(value);
            pluginButton[i].setVisibility(plugin);
            argValueText[i].setVisibility(valueText);
            String hint = helper.getItemText(i);
            // The helper's hint wins; otherwise mandatory rows get no hint and the others are
            // marked optional.
            argEdit[i].setHint(hint != null ? hint : isMandatory(code, i) ? "" : getString(R.string.word_optional));
            updateArg(i);
            updateArgExtras(i, action);
        }
        if (argIndex == -1) {
            // Rows past this action's count are left from larger specs and are hidden.
            for (int i = count; i < argLayout.length; i++)
                argLayout[i].setVisibility(View.GONE);
            // Default values and the layout update are applied only after a full rebuild.
            helper.applyDefaultValue(action, -1);
            updateLayout();
        }
    }

    /** Rebuilds the If section's rows from the action's condition. */
    private void showCondition() {
        // Child 0 is the section header and stays; every condition and joiner row is removed and
        // rebuilt.
        conditionAnchor.removeViews(1, conditionAnchor.getChildCount() - 1);
        List<Condition> conditions = action.getConditions();
        // Operator labels are indexed by ordinal, so a spinner position is the operator's ordinal,
        // which saveCondition and the listener below rely on.
        String[] ops = new String[ConditionEval.ConditionOp.values().length];
        for (ConditionEval.ConditionOp op : ConditionEval.ConditionOp.values())
            ops[op.ordinal()] = Condition.getOperatorSymbol(op);
        for (int k = 0; k < conditions.size(); k++) {
            if (k > 0) {
                Spinner bool = (Spinner) getLayoutInflater().inflate(R.layout.condition_bool, conditionAnchor, false);
                bool.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ActionCondition.BoolOp.values()));
                // The spinner lists the BoolOp values in ordinal order, so the ordinal is the
                // position, and saveCondition reads the selected item back as a BoolOp.
                bool.setSelection(action.getCondition().getJoiner(k - 1, k).ordinal());
                conditionAnchor.addView(bool);
            }
            final View row = getLayoutInflater().inflate(R.layout.condition, conditionAnchor, false);
            final Condition c = conditions.get(k);
            ((EditText) row.findViewById(R.id.lhs)).setText(c.getLhs());
            ((EditText) row.findViewById(R.id.rhs)).setText(c.getRhs());
            // INVISIBLE rather than GONE keeps the row's layout the same for unary and binary
            // operators.
            row.findViewById(R.id.rhs).setVisibility(ConditionEval.isBinaryOp(c.getOperator()) ? View.VISIBLE : View.INVISIBLE);
            Spinner op = row.findViewById(R.id.condition_op);
            op.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ops));
            op.setSelection(c.getOperator().ordinal());
            op.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    boolean binary = ConditionEval.isBinaryOp(ConditionEval.ConditionOp.values()[position]);
                    row.findViewById(R.id.rhs).setVisibility(binary ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            row.findViewById(R.id.condition_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own child index is skipped when saving, then the rows are rebuilt
                    // without it.
                    saveCondition(conditionAnchor.indexOfChild(row));
                    showCondition();
                }
            });
            conditionAnchor.addView(row);
        }
    }

    /** Stores the If section's rows as the action's condition, less the row at child index skip (-1 none). */
    private void saveCondition(int skip) {
        ActionCondition condition = new ActionCondition();
        // Rows sit at odd child indexes with their joiner spinner just before them: three
        // conditions fill children 1, 3 and 5, with spinners at 2 and 4.
        for (int child = 1; child < conditionAnchor.getChildCount(); child += 2) {
            if (child == skip)
                continue;
            View row = conditionAnchor.getChildAt(child);
            ConditionEval.ConditionOp op = ConditionEval.ConditionOp.values()[((Spinner) row.findViewById(R.id.condition_op)).getSelectedItemPosition()];
            String rhs = ((EditText) row.findViewById(R.id.rhs)).getText().toString();
            // The left side is trimmed and the right side kept as typed; a unary operator stores a
            // null right side.
            condition.add(new Condition(op, ((EditText) row.findViewById(R.id.lhs)).getText().toString().trim(),
                    ConditionEval.isBinaryOp(op) ? rhs : null));
            // When a row is skipped, the next row's spinner joins it to the one before: removing
            // child 3 joins 1 and 5 with the spinner at 4.
            if (condition.size() > 1)
                condition.setJoiner(condition.size() - 2, condition.size() - 1,
                        (ActionCondition.BoolOp) ((Spinner) conditionAnchor.getChildAt(child - 1)).getSelectedItem());
        }
        // An empty list is stored as null, so the action has no condition and packs none.
        action.setCondition(condition.isEmpty() ? null : condition);
    }

    /** Copies the rows into the action. */
    private void saveUiToAction() {
        final int code = action.getCode();
        // Conditions are saved before the arguments; arguments without an editable row here, such
        // as apps and icons, are already in the action.
        saveCondition(-1);
        for (int i = 0; i < ActionInfoUtil.getSpecMaxArgs(code) && i < argLayout.length; i++) {
            switch (ActionInfoUtil.getSpecArgValue(code, i)) {
                case ElementHost.ARG_INT:
                    if (argSpinner[i].getVisibility() == View.VISIBLE)
                        action.setArg(i, argSpinner[i].getSelectedItemPosition());
                    else {
                        String s = argEdit[i].getText().toString().trim();
                        // Text with a variable reference is kept as the int's variable; a number
                        // clears the variable first; empty text leaves the argument as it was, and
                        // a non-number is logged and ignored.
                        if (TaskerVariables.containsVarRef(s))
                            action.getIntArg(i).setVariable(s);
                        else if (s.length() > 0) {
                            try {
                                action.getIntArg(i).setVariable(null);
                                action.setArg(i, Integer.parseInt(s));
                            } catch (NumberFormatException e) {
                                Logger.logWarning("ActionEdit", "not a number: " + s);
                            }
                        }
                    }
                    break;
                case ElementHost.ARG_TEXT:
                    action.setArg(i, argEdit[i].getText().toString());
                    break;
                case ElementHost.ARG_BOOL:
                    action.setArg(i, argCheckbox[i].isChecked());
                    break;
                default:
                    break;
            }
        }
    }

    /** False, with a message, when a mandatory argument is empty or a number is not one. */
    private boolean validate() {
        final int code = action.getCode();
        for (int i = 0; i < ActionInfoUtil.getSpecMaxArgs(code) && i < argLayout.length; i++) {
            // Hidden rows are not checked.
            if (argLayout[i].getVisibility() != View.VISIBLE)
                continue;
            String label = argLabel[i].getText().toString();
            int type = ActionInfoUtil.getSpecArgValue(code, i);
            String s = argEdit[i].getText().toString().trim();
            // Only number fields are range-checked; a spinner always holds one of its choices.
            if (type == ElementHost.ARG_INT && argEdit[i].getVisibility() == View.VISIBLE) {
                // a number field, not a row of choices, takes a number within its spec's range ("1:10:5": 1 to 10)
                boolean ranged = ActionInfoUtil.getFieldLabels(getResources(), code, i, action) == null;
                if (!checkNumber(i, ranged ? ArgSpec.getIntValue(ActionInfoUtil.getSpec(code).getName(i)) : Integer.MIN_VALUE,
                        ranged ? ActionInfoUtil.getMaxArg(code, i) : Integer.MAX_VALUE))
                    return false;
            }
            // Empty text fails when the spec requires it or the helper marks the row active.
            if (type == ElementHost.ARG_TEXT && s.length() == 0 && (isMandatory(code, i) || helper.isItemActive(i)))
                return flash(ResourceStrings.getFormattedString(this, R.string.f_zero_length_string, label));
            if (type == ElementHost.ARG_PLUGIN && ActionInfoUtil.isPlugin(code) && !action.getBundleArg(i).hasConfigData())
                return flash(getString(R.string.f_no_plugin_config_data));
        }
        // The permission check runs only after every row passed, and its result is the outcome.
        return helper.checkPermissionAndReport();
    }

    /** The spec's entry asks for a value, and its spec doesn't mark it optional ("t:1:?"). */
    private static boolean isMandatory(int code, int i) {
        return ActionInfoUtil.isOptionSet(code, i) && ArgSpec.isVisible(ActionInfoUtil.getSpec(code).getName(i));
    }

    private boolean flash(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Always false, so a failed check can return this call directly.
        return false;
    }

    private void saveAndExit() {
        // Without a picked action the screen closes with no result.
        if (action == null) {
            finish();
            return;
        }
        saveUiToAction();
        // On failure the screen stays open with the message shown.
        if (!validate())
            return;
        Intent result = new Intent();
        result.putExtra("actisss", action.toPackedObject(0).toBundle());
        result.putExtra("actionindex", actionIndex);
        result.putExtra("raf", mode.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    // what the edit helpers call -----------------------------------------------------------------

    public void setTextArg(int i, String text) { setArgS(i, text); }

    /** Puts the text that the dialog gives into argument i. */
    public void setArgText(int i, Single<String> text) {
        // The text arrives later through the helper's subscription and goes into the row then.
        helper.subscribeSingle(text, value -> setArgS(i, value));
    }

    public void showArgs(int... indices) { refreshArgs(indices); }

    public void updateArgs(int... indices) { refreshArgs(indices); }

    public void updateArgVisibility(int... indices) { refreshArgs(indices); }

    @Override
    public void refreshArgs(int... indices) {
        if (action == null)
            return;
        // Rows are copied into the action before they are redrawn, so typed text is not lost.
        saveUiToAction();
        super.refreshArgs(indices);
    }

    public void monitorFileChoice(int argIndex, String path) { helper.monitorFileChoice(argIndex, path); }

    @Override
    protected boolean onArgChecked(int i, boolean checked) {
        // Without an action the change is accepted; otherwise the helper decides.
        return action == null || helper.setItemFlag(i, checked);
    }

    /** A choice the action doesn't hold yet is kept and handed to the edit helper. */
    @Override
    protected void onArgSelected(int i, int position) {
        // Only int arguments within the spec are handled, and reselecting the current value does
        // nothing.
        if (action == null || i >= ActionInfoUtil.getSpecMaxArgs(action.getCode())
                || ActionInfoUtil.getSpecArgValue(action.getCode(), i) != ElementHost.ARG_INT
                || action.getIntArg(i).getValue() == position)
            return;
        action.setArg(i, position);
        helper.setItemRange(i, position);
    }

    // clicks --------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // The base class gets the click first; nothing else runs when it handled it or no action
        // exists.
        if (action == null || handleClick(v, action))
            return;
        if (v.getId() == R.id.condition_add) {
            // The rows are saved first so typed conditions survive the rebuild; the new condition
            // compares two empty strings.
            saveCondition(-1);
            ActionCondition condition = action.hasCondition() ? action.getCondition() : new ActionCondition();
            condition.add(new Condition(ConditionEval.ConditionOp.EqualsString, "", ""));
            action.setCondition(condition);
            showCondition();
            return;
        }
        for (int i = 0; i < argLayout.length; i++) {
            if (v == varButton[i]) {
                argEdit[i].requestFocus();
                editIndex = i;
                showVariableSelect(R.string.dialog_title_variable_select, true, action, null);
            } else if (v == valueButton[i]) {
                editIndex = i;
                // The argument's spec kind picks the picker: apps and icons have their own, then
                // the helper's values, then the kind's value picker.
                int type = ActionInfoUtil.getSpecArgValue(action.getCode(), i);
                if (type == ElementHost.ARG_APP)
                    pickApp(i);
                else if (type == ElementHost.ARG_ICON)
                    pickIcon(i);
                else if (helper.isItemEnabled(i))
                    helper.addDisposable(new IndexedHasArgs<Action>(i, action));
                else
                    pickValue(i, getArgKind(i));
            } else if (v == pluginButton[i]) {
                editIndex = i;
                // The plugin is given its current bundle so it opens with the stored settings;
                // with no edit screen found nothing happens.
                Intent intent = ActionLimits.getEditIntent(getPackageManager(), ActionLimits.PluginType.Action, action.getCode(), null);
                if (intent != null) {
                    Bundle b = action.getBundleArg(i).getBundle();
                    if (b != null)
                        intent.putExtras(b);
                    startActivityForResult(intent, REQUEST_PLUGIN);
                }
            } else if (v == plusButton[i] || v == minusButton[i]) {
                // One step per press, then the change listener is called by hand as if the user
                // moved the bar.
                argSeekBar[i].incrementProgressBy(v == plusButton[i] ? 1 : -1);
                onProgressChanged(argSeekBar[i], argSeekBar[i].getProgress(), true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < argSeekBar.length; i++)
            if (argSeekBar[i] == seekBar) {
                argValueText[i].setText(Integer.toString(progress));
                // The helper sees the new value for that row.
                helper.setItemRange(i, progress);
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Moving a seek bar takes focus from an edit field when shouldClearFocus says so.
        View view = getFocusView(action);
        if (shouldClearFocus(view))
            view.clearFocus();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, empty data or a screen without an action changes nothing.
        if (resultCode != RESULT_OK || data == null || action == null)
            return;
        if (requestCode == REQUEST_PLUGIN) {
            Bundle bundle = ActionLimits.getResultBundle(data);
            if (bundle != null) {
                // A bundle that is too large is not stored; a message is shown instead.
                if (ActionLimits.isBundleSizeOk(bundle)) {
                    // editIndex was set when the row's button was clicked.
                    action.getBundleArg(editIndex).setBundle(bundle);
                    helper.onBundleReady(this, editIndex, action.getBundleArg(editIndex));
                    updateUiFromAction(editIndex);
                } else
                    flash(getString(R.string.f_plugin_data_too_large));
            }
        } else if (requestCode == REQUEST_APP) {
            AppArg arg = getPickedApps(data);
            if (arg != null) {
                action.putArg(editIndex, arg);
                updateUiFromAction(editIndex);
            }
        } else if (requestCode == REQUEST_ICON) {
            ActionIcon icon = ImageSelect.getIconFromResult(data);
            // No icon in the result stores an empty icon, clearing the argument.
            action.setArg(editIndex, icon == null ? new ActionIcon() : icon);
            updateUiFromAction(editIndex);
        }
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
        // The helper's delegate is started and stopped together with the screen's resume and
        // pause.
        helper.runDelegateStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.runDelegateStop();
    }

    @Override
    public void onDestroy() {
        // The helper is released before the base class tears the activity down.
        helper.onDestroy();
        super.onDestroy();
    }
}
