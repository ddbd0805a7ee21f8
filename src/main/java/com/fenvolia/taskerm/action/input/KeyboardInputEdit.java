/*
 * Lets the user build the keyboard action's input text by picking from one list of keyboard
 * functions, a manual-keycode entry and every distinct key, IME action and select-all name. The
 * picked label goes through inputGetter, which opens a text dialog for the manual entry, a
 * modifier picker for plain keys, or runs the function's own value getter. appendValueFromSelect
 * then adds the resulting text to the input arg. Setting arg 3 while z is true also shows a
 * warning dialog.
 */
package com.fenvolia.taskerm.action.input;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.keyboard.KeyCodes;
import com.fenvolia.taskerm.keyboard.ModifierKey;
import com.fenvolia.taskerm.keyboard.KeyboardCommandList;
import com.fenvolia.taskerm.keyboard.KeyboardFunction;
import com.fenvolia.taskerm.rx.RxUtil;
import com.fenvolia.taskerm.util.TaskerExtensions;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.R;

public final class KeyboardInputEdit extends ActionEditBase<KeyboardInputArgs> {
    public KeyboardInputEdit(ActionEdit actionEdit, ActionBase<KeyboardInputArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    /**
     * Claims only action id 1; every other id gets false.
     */
    @Override
    public boolean containsActionId(int i) {
        return i == 1;
    }

    @Override
    public boolean shouldShowArg(int i, boolean z) {
        // When z is true for arg 3, a warning about the keyboard not being restored is shown and
        // true is returned without consulting the base class.
        if (z && i == 3) {
            subscribe(DialogFactory.showOkResDialog((Activity) getActionEdit(), R.string.warning_dialog_title, R.string.dc_warning_dont_restore_keyboard), null);
            return true;
        }
        return super.shouldShowArg(i, z);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, KeyboardInputArgs input) {
        String manualKeycode = TaskerExtensions.getString(R.string.dt_manual_keycode, (Context) getActionEdit(), new Object[0]);
        // Maps the manual-keycode label to the quote pair wrapped around typed text, so typing abc
        // yields 'abc'.
        HashMap<String, Pair<String, String>> mapChars = MapsKt.hashMapOf(new Pair<>(manualKeycode, new Pair<>("'", "'")));
        // Keyboard functions first, then the manual keycode, then every known key name
        ArrayList<InputIdentifier> list = CollectionsKt.arrayListOf(new InputIdentifier(manualKeycode));
        Iterable<KeyboardFunction> functions = KeyboardCommandList.Companion.getCommandInfos((Context) getActionEdit());
        // Presizes for the function count, or 10 if functions is not a Collection.
        Collection<InputIdentifier> functionItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(functions, 10));
        for (KeyboardFunction function : functions) {
            functionItems.add(new InputIdentifier(function.getPrettyName()));
        }
        // Index 0 puts the functions ahead of the manual-keycode entry already in the list.
        list.addAll(0, functionItems);
        List<String> keyNames = new ArrayList<>();
        keyNames.addAll(KeyCodes.companion.getKeyCodeNames().values());
        keyNames.addAll(KeyCodes.companion.getImeActionNames().values());
        keyNames.addAll(KeyCodes.companion.getSelectAll().values());
        // Drops names repeated across the three maps, keeping the first occurrence, so each key
        // appears once in the picker.
        Iterable<String> uniqueKeyNames = (Iterable<String>) kotlin.collections.CollectionsKt.distinct((Iterable) keyNames);
        Collection<InputIdentifier> keyItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uniqueKeyNames, 10));
        for (String str : uniqueKeyNames) {
            keyItems.add(new InputIdentifier(str));
        }
        list.addAll(keyItems);
        // Turns the label the user picked into the text to insert; every branch returns a
        // Single<String>.
        Function1<String, Single<String>> inputGetter = it -> {
            if (it.equals(manualKeycode)) {
                // Manual keycode: ask for the text and wrap it in its quote characters
                return DialogFactory.showOkCancelDialog((Activity) getActionEdit(), it, (String) null, -1, true).map((DialogMessage dialogMessage) -> {
                    String text = dialogMessage.getText();
                    // Null text gives an empty string instead of quotes around nothing.
                    if (text != null) {
                        Pair<String, String> chars = mapChars.get(it);
                        if (chars == null) {
                            return "";
                        }
                        return chars.getFirst() + text + chars.getSecond();
                    }
                    return "";
                });
            }
            // Labels that match no keyboard function's pretty name are treated as plain key names.
            KeyboardFunction keyboardFunction = KeyboardCommandList.Companion.getCommandInfos((Context) getActionEdit()).findByPrettyName(it);
            if (keyboardFunction == null) {
                // Plain key: optionally prefix it with a chosen modifier
                return RxUtil.singleFromCallable((Function0<String>) () -> {
                    Activity activity = (Activity) getActionEdit();
                    ModifierKey[] modifiers = ModifierKey.values();
                    List<String> modifierNames = new ArrayList<>(modifiers.length);
                    for (ModifierKey modifier : modifiers) {
                        modifierNames.add(modifier.name());
                    }
                    // blockingGet holds this callable until the modifier dialog returns a result.
                    TypedMessage result = DialogBuilders.showSingleChoiceDialog(new ItemListDialog<String>(activity,
                            R.string.dt_key_modifier, modifierNames, false, null,
                            null, null, null, null, null, null, null, null, null, null, 32760, null)).blockingGet();
                    String selected = result != null ? (String) result.getValue() : null;
                    // No selection or an empty name leaves the bare key; otherwise modifier M and
                    // key K give M+K.
                    if (selected == null || selected.length() == 0) {
                        return it;
                    }
                    return selected + "+" + it;
                });
            }
            // Keyboard functions supply their own text through their value getter, called with the
            // ActionEdit.
            return (Single<String>) keyboardFunction.getValueGetter().invoke(getActionEdit());
        };
        // Offers the list under the dt_keyboard_action title for this arg index, passing the
        // current input, ',' as separator and inputGetter to produce the appended text.
        appendValueFromSelect(list, R.string.dt_keyboard_action, args.getIndex(), helperActivityActionEdit, input.getInput(), ",", false, (Function1) inputGetter, null);
    }
}
