package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.fenvolia.taskerm.dialog.DialogFactory;

/**
 * Edits one scene element (all types but the doodle, which DoodleEdit draws): a row for each param
 * of its property table, by the kind the table gives (text, number, on/off, choice, colour with the
 * colour picker, image with the image picker; an item layout scene is shown only), and a row for
 * each of its events, whose task the task picker chooses. It takes and returns the element packed
 * as a bundle under EXTRA_ELEMENT: Back returns the edits, Cancel drops them.
 */
public class ElementEdit extends HasArgsEdit {

    public static final String EXTRA_ELEMENT = "element";

    private SceneElement element;

    public static Intent createIntent(Context context, SceneElement element) {
        return new Intent(context, ElementEdit.class).putExtra(EXTRA_ELEMENT, element.toPacked(0).toBundle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveUiToElement();
        outState.putBundle(EXTRA_ELEMENT, element.toPacked(0).toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.createLayout(savedInstanceState, R.layout.arglist);
        Bundle b = savedInstanceState == null ? getIntent().getBundleExtra(EXTRA_ELEMENT) : savedInstanceState.getBundle(EXTRA_ELEMENT);
        element = SceneElement.fromProperties(new PackedObject(b));
        setTitle(SceneElement.nameFor(res, element.getType()));
        setupArgs(element.getParamCount() + element.getEventCount(), 0xffff);
        setupFromContext(element);
        updateUi(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return addHelpMenu(menu, -1, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_CANCEL)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        saveUiToElement();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ELEMENT, element.toPacked(0).toBundle()));
        super.onBackPressed();
    }

    /** Shows the rows of the params, then those of the events; -1 all rows. */
    @Override
    public void updateUi(int argIndex) {
        int params = element.getParamCount();
        for (int i = Math.max(argIndex, 0); i < (argIndex == -1 ? argLayout.length : argIndex + 1); i++) {
            int edit = View.GONE, spinner = View.GONE, check = View.GONE, value = View.GONE, valueText = View.GONE;
            if (i >= params) {   // an event: its task
                Task task = element.hasTaskAt(i - params) ? TaskerDataStore.getPassiveData(this).getTask(element.getTaskId(i - params)) : null;
                argLabel[i].setText(element.getParamCodesAll()[i - params]);
                argValueText[i].setText(task == null ? "" : task.getLabelOrId());
                value = valueText = View.VISIBLE;
            } else {
                argLabel[i].setText(element.getParamLabel(res, i));
                argEdit[i].setHint(element.isParamVisible(i) ? getString(R.string.word_optional) : "");   // true where the spec marks it optional ("w:2:?")
                switch (element.getParamType(i)) {
                    case ElementHost.ARG_INT: {
                        String[] choices = element.getValues(res, i);
                        IntParam ip = element.getIntParam(i);
                        if (choices != null && !ip.isVariable()) {
                            setupSpinner(i, choices, ip.getValue());
                            spinner = View.VISIBLE;
                        } else {   // a number; one not set yet shows the table's default as a hint
                            argEdit[i].setText(ip.isSet() ? ip.getValueText() : "");
                            argEdit[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            int def = element.getParamKind(i);
                            argEdit[i].setHint(def == Integer.MIN_VALUE ? "" : String.valueOf(def));
                            edit = View.VISIBLE;
                        }
                        break;
                    }
                    case ElementHost.ARG_TEXT:
                        setArgLines(i, element.getParamDefault(i));   // the spec's line count, 2 in "w:2:?"
                        argEdit[i].setText(element.getTextValue(i));
                        edit = View.VISIBLE;
                        if ("col".equals(element.getParamDescription(i)))
                            value = View.VISIBLE;
                        break;
                    case ElementHost.ARG_BOOL:
                        argCheckbox[i].setCheckedNoSignal(element.isEnabledParam(i));
                        check = View.VISIBLE;
                        break;
                    case ElementHost.ARG_ICON:
                        value = View.VISIBLE;
                        // fall through: the image is named beside its picker
                    default:
                        argValueText[i].setText(element.paramText(res, i));
                        valueText = View.VISIBLE;
                        break;
                }
            }
            argEdit[i].setVisibility(edit);
            varButton[i].setVisibility(View.GONE);
            argSpinner[i].setVisibility(spinner);
            argCheckbox[i].setVisibility(check);
            argSeekBar[i].setVisibility(View.GONE);
            plusButton[i].setVisibility(View.GONE);
            minusButton[i].setVisibility(View.GONE);
            valueButton[i].setVisibility(value);
            pluginButton[i].setVisibility(View.GONE);
            argValueText[i].setVisibility(valueText);
            updateArg(i);
            updateArgExtras(i, element);
        }
    }

    /** Copies the rows into the element; a number field that is empty or holds no whole number leaves the param as it was. */
    private void saveUiToElement() {
        for (int i = 0; i < element.getParamCount(); i++) {
            String s = argEdit[i].getText().toString();
            switch (element.getParamType(i)) {
                case ElementHost.ARG_INT:
                    if (argSpinner[i].getVisibility() == View.VISIBLE)
                        element.setIntValue(i, argSpinner[i].getSelectedItemPosition());
                    else if (TaskerVariables.containsVarRef(s.trim()))
                        element.getIntParam(i).setVariable(s.trim());
                    else if (s.trim().length() > 0) {
                        try {
                            element.setIntValue(i, Integer.parseInt(s.trim()));
                        } catch (NumberFormatException e) {
                            Logger.logWarning("ElementEdit", "not a number: " + s);
                        }
                    }
                    break;
                case ElementHost.ARG_TEXT:
                    element.setTextValue(i, s);
                    break;
                case ElementHost.ARG_BOOL:
                    element.setBoolValue(i, argCheckbox[i].isChecked());
                    break;
                default:
                    break;
            }
        }
    }

    /** A row's picker: an event's task, a param's image or colour. */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < argLayout.length; i++) {
            if (v != valueButton[i])
                continue;
            final int index = i, event = i - element.getParamCount();
            editIndex = i;
            if (event >= 0)
                DialogFactory.showTaskPicker(this, TaskerDataStore.getPassiveData(this)).subscribe(picked -> {
                    if (picked.getValue() != null) {
                        element.setTaskId(event, picked.getValue().getId());
                        updateUi(index);
                    }
                });
            else if (element.getParamType(i) == ElementHost.ARG_ICON)
                pickIcon(i);
            else
                ColourPickerDialog.newInstance(this, new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        if (m.what == 0)
                            argEdit[index].setText(HexColorUtils.colorToHex(m.getData().getInt("colour")));
                    }
                }, HexColorUtils.hexToColor(argEdit[i].getText().toString())).show(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ICON && resultCode == RESULT_OK) {
            ActionIcon icon = ImageSelect.getIconFromResult(data);
            element.setParam(editIndex, icon == null ? new ActionIcon() : icon);
            updateUi(editIndex);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
