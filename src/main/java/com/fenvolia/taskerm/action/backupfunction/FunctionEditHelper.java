/*
 * Runs the edit screen for the function action. Picking argument 1 starts a background chain of
 * blocking dialogs: first a list of all functions, then one prompt for each input of the chosen
 * function in annotation-index order. The answers are joined into call text and written to
 * argument 1. Any change to argument 1's text asks the screen to update argument 0. Argument 0 is
 * hidden when the configured functions declare no outputs, and buildOutputs produces that output
 * list both for the visibility check and for addOutputs.
 */
package com.fenvolia.taskerm.action.backupfunction;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.function.FunctionArgs;
import com.fenvolia.taskerm.function.FunctionBase;
import com.fenvolia.taskerm.function.FunctionBaseKt;
import com.fenvolia.taskerm.function.FunctionInput;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.PropertyAccessor;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class FunctionEditHelper extends ActionEditBase<FunctionActionInput> {

    @Override
    public boolean containsActionId(int index) {
        // Only argument 1, the function text, gets the picker started in subscribeAction.
        return TaskerExtensions.containsAny(Integer.valueOf(index), new Object[]{Integer.valueOf(1)});
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> itemSelection, ArgsEditHelper<?, ?, ?, ?, ?> argsEditHelper, FunctionActionInput functionActionInput) {
        Intrinsics.checkParameterIsNotNull(itemSelection, "args");
        Intrinsics.checkParameterIsNotNull(argsEditHelper, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(functionActionInput, "input");
        // Lets the user pick a function and then a value for each of its inputs,
        // building a call like "FunctionName(value1,value2)"
        final class SelectFunction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                select();
                return Unit.INSTANCE;
            }

            /**
             * Every dialog is awaited with blockingGet, so this method holds its thread until each
             * answer arrives; subscribeAction therefore starts it through RxUtils.runInBackground.
             */
            public final void select() {
                // Any exception, including a cancelled prompt's "No text entered", reaches the
                // outer catch and goes to RxUtils.handleError, so argument 1 keeps its previous
                // text.
                try {
                    final class FunctionNameMapper extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object obj) {
                            return toDialogItem((FunctionBase) obj);
                        }

                        public final DialogItem toDialogItem(FunctionBase<?, ?> functionBase) {
                            Intrinsics.checkParameterIsNotNull(functionBase, "it");
                            // Each list entry shows the name the function returns for the edit
                            // screen's context.
                            return new DialogItem(functionBase.getName((Context) FunctionEditHelper.this.getActionEdit()), null, false, 6, null);
                        }

                        FunctionNameMapper() {
                            super(1);
                        }
                    }
                    // Offers every function from FunctionBase.Companion.getAll(), labelled by
                    // FunctionNameMapper, and blocks until a choice is made; the chosen function
                    // is unwrapped from the TypedMessage.
                    FunctionBase functionBase = (FunctionBase) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog((Activity) FunctionEditHelper.this.getActionEdit(),
                            R.string.pl_function, FunctionBase.Companion.getAll(), true,
                            (Function1) new FunctionNameMapper(), null, null, Boolean.valueOf(true), null, null, null, null, null,
                            null, null, 32608, null)).blockingGet()).getValue();
                    // No selection ends the flow quietly, with no error shown and argument 1 left
                    // unchanged.
                    if (functionBase == null) {
                        return;
                    }
                    final class PropertyValuePicker extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object obj) {
                            return pick((PropertyAccessor) obj);
                        }

                        /**
                         * Turns one input property into text through a dialog that matches the
                         * property's type, titled with the property's explanation string. Enums
                         * get a choice list, AppBasic an app picker, booleans a yes/no dialog,
                         * whole numbers and files their own prompts, and any other type a plain
                         * text prompt.
                         */
                        public final CharSequence pick(PropertyAccessor<FunctionInput> propertyAccessor) {
                            try {
                                Intrinsics.checkParameterIsNotNull(propertyAccessor, "it");
                                Class<?> propertyType = propertyAccessor.getPropertyType();
                                String str = TaskerExtensions.getFormattedString(propertyAccessor.getAnnotation().explanationResId(), (Context) FunctionEditHelper.this.getActionEdit(), new Object[0]);
                                if (propertyType.isEnum()) {
                                    Object selected = DialogBuilders.showEnumSelection((Activity) FunctionEditHelper.this.getActionEdit(), str, propertyType).blockingGet();
                                    Intrinsics.checkExpressionValueIsNotNull(selected, "dialogSingleChoiceEnumNa…itle, type).blockingGet()");
                                    return (CharSequence) selected;
                                }
                                if (Intrinsics.areEqual(propertyType, AppBasic.class)) {
                                    GenericResult<String, ErrorInfo> appResult = (GenericResult) DialogFactory.showAppPicker((Context) FunctionEditHelper.this.getActionEdit()).blockingGet();
                                    // A missing result or payload aborts the whole call text with
                                    // an exception rather than inserting an empty value.
                                    if (appResult != null) {
                                        String payload = appResult.getPayload();
                                        if (payload != null) {
                                            return (CharSequence) payload;
                                        }
                                    }
                                    throw (Throwable) new RuntimeException("No app selected");
                                }
                                CharSequence sequence;
                                if (Intrinsics.areEqual(propertyType, Boolean.class) || Intrinsics.areEqual(propertyType, boolean.class)) {
                                    // The answer is stored as the text "true" or "false", taken
                                    // from isOk of the dialog result.
                                    sequence = (CharSequence) String.valueOf(((DialogMessage) DialogFactory.showYesNoDialog((Activity) FunctionEditHelper.this.getActionEdit(), str, (String) null).blockingGet()).isOk());
                                } else {
                                    // int, Integer, long and Long share one text prompt, which
                                    // passes an extra Integer 4096 that the plain prompt below
                                    // omits. A null text aborts the same way a cancelled prompt
                                    // does.
                                    if (Intrinsics.areEqual(propertyType, int.class) || Intrinsics.areEqual(propertyType, Integer.class) || Intrinsics.areEqual(propertyType, Long.class)
                                            || Intrinsics.areEqual(propertyType, long.class)) {
                                        DialogMessage dialogMessage = (DialogMessage) DialogFactory.showOkCancelDialog((Activity) FunctionEditHelper.this.getActionEdit(), str, (String) null, -1, true, (String) null,
                                                Integer.valueOf(4096)).blockingGet();
                                        if (dialogMessage != null) {
                                            String text = dialogMessage.getText();
                                            if (text != null) {
                                                return (CharSequence) text;
                                            }
                                        }
                                        throw (Throwable) new RuntimeException("No text entered");
                                    }
                                    // File properties use the file selector, and the selected
                                    // entry becomes the text value directly.
                                    if (Intrinsics.areEqual(propertyType, File.class)) {
                                        Object selectedFile = DialogBuilders.selectFile((Activity) FunctionEditHelper.this.getActionEdit(), true).blockingGet();
                                        Intrinsics.checkExpressionValueIsNotNull(selectedFile, "dialogSelectFileTasker(a…Edit, true).blockingGet()");
                                        sequence = (CharSequence) selectedFile;
                                    } else {
                                        // Fallback for every other type: free text, where a null
                                        // text aborts.
                                        String text = ((DialogMessage) DialogFactory.showOkCancelDialog((Activity) FunctionEditHelper.this.getActionEdit(), str, null, -1, true)
                                                .blockingGet()).getText();
                                        if (text == null) {
                                            throw (Throwable) new RuntimeException("No text entered");
                                        }
                                        sequence = (CharSequence) text;
                                    }
                                }
                                return sequence;
                            } catch (Throwable thrown) {
                                // rethrowUnchecked never returns; it throws the same throwable
                                // without wrapping, so the catch in select receives the original
                                // error.
                                throw rethrowUnchecked(thrown);
                            }
                        }

                        PropertyValuePicker() {
                            super(1);
                        }

                        /**
                         * The unchecked cast to T lets any Throwable, checked or not, leave a
                         * method that declares nothing beyond T.
                         */
                        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    }
                    // Builds the call text from the function class's simple name and each
                    // property's picked value, in annotation-index order, joined by commas inside
                    // parentheses. The values are picked while joining, so the prompts appear in
                    // that same order. For a class Sample with inputs at indexes 0 and 1 answered
                    // 500 and true, the text is Sample(500,true). A limit of -1 means no
                    // truncation, so the "..." marker never appears.
                    StringBuilder append = new StringBuilder(functionBase.getClass().getSimpleName()).append("(")
                            .append(CollectionsKt.joinToString((Iterable) CollectionsKt.sortedWith((Iterable) functionBase.getPropertiesAndAnnotations(),
                            (Comparator) new FunctionInputIndexComparator()), (CharSequence) ",", "", "", -1, "...",
                            (Function1) new PropertyValuePicker())).append(")");
                    FunctionEditHelper functionEditHelper = FunctionEditHelper.this;
                    String string = append.toString();
                    Intrinsics.checkExpressionValueIsNotNull(string, "sb.toString()");
                    // Reached only after every prompt has returned, so a partly built call is
                    // never written.
                    functionEditHelper.setStringArg(1, string);
                } catch (Throwable th) {
                    RxUtils.handleError((Context) FunctionEditHelper.this.getActionEdit(), th);
                }
            }

            SelectFunction() {
                super(0);
            }
        }
        // subscribeAction returns at once; the dialogs and the final write to argument 1 run
        // through RxUtils.runInBackground.
        RxUtils.runInBackground((Function0) new SelectFunction());
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        final class RefreshOutputs extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                onFunctionChanged((String) obj);
                return Unit.INSTANCE;
            }

            /**
             * Any change to the function text asks the edit screen to update argument 0, so that
             * argument is re-evaluated against the new functions.
             */
            public final void onFunctionChanged(String str) {
                FunctionEditHelper.this.getActionEdit().updateArgs(new int[]{0});
            }

            RefreshOutputs() {
                super(1);
            }
        }
        // Only argument 1 has a listener; edits to other arguments trigger nothing here.
        return MapsKt.mapOf(new Pair(Integer.valueOf(1), new RefreshOutputs()));
    }

    @Override
    public boolean isArgHidden(int index) {
        // Only argument 0 can be hidden, and only when the current input yields no outputs; the
        // outputs are rebuilt on every call rather than cached.
        return index != 0 ? false : buildOutputs(getInput()).size() == 0;
    }

    private final InputOutputSink buildOutputs(FunctionActionInput functionActionInput) {
        InputOutputSink inputOutputSink = new InputOutputSink();
        // Each entry that getFunctionArgs extracts from the function text is resolved to its
        // FunctionBase, whose output class adds outputs to the same sink. Two resolvable calls
        // therefore contribute both sets.
        for (FunctionArgs functionArgs : FunctionBaseKt.getFunctionArgs(functionActionInput.getFunction())) {
            try {
                FunctionBase<?, ?> base = FunctionBase.Companion.get(functionArgs);
                InputOutputBuilder.addOutputs(inputOutputSink, (Context) getActionEdit(), base.getOutputClass(), null, null, false,
                        null, 60, null);
            } catch (Exception unused) {
                // functions that can't be resolved contribute no outputs
            }
        }
        return inputOutputSink;
    }

    @Override
    public void addOutputs(Context context, FunctionActionInput functionActionInput, InputOutputSink inputOutputSink) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(functionActionInput, "input");
        Intrinsics.checkParameterIsNotNull(inputOutputSink, "outputs");
        // The base class's outputs come first, followed by those of every resolvable function in
        // the text.
        super.addOutputs(context, functionActionInput, inputOutputSink);
        inputOutputSink.addAll((Collection) buildOutputs(functionActionInput));
    }

    public FunctionEditHelper(ActionEdit actionEdit, FunctionAction functionAction) {
        super(actionEdit, (ActionBase) functionAction);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(functionAction, "actionBase");
    }
}
