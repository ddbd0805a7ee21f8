/*
 * Lets the user edit an NFC write action's arguments through dialogs: argument 1 is the payload
 * and argument 2 is the record type. subscribeAction picks a dialog from the edited argument index
 * and, for the payload, from the record type already stored. A small mapper turns each dialog's
 * result into a string, and one consumer stores it with setStringArg. An empty string means
 * "nothing to store", so a cancelled picker, a blank payload or any other argument index leaves
 * the argument unchanged.
 */
package com.fenvolia.taskerm.action.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.nfc.RecordType;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.ErrorInfo;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Action;

public final class NetPayloadEditHelper extends ActionEditBase<NfcWriteParams> {
    public NetPayloadEditHelper(ActionEdit actionEdit, ActionBase<NfcWriteParams, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int i) {
        // Claims every action id, so this helper is used whatever id it is asked about.
        return true;
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, NfcWriteParams input) {
        super.subscribeAction(args, helperActivityActionEdit, input);
        // Kept as a final alias so the anonymous consumer below can read the same index when the
        // result arrives.
        final IndexedHasArgs<Action> editArgs = args;
        Single whatSingle;
        switch (editArgs.getIndex()) {
            case 1: {
                RecordType writeTypeEnum = input.getWriteTypeEnum();
                // The dialog depends on the type already saved in the input, so changing the type
                // first (argument 2) changes which payload editor opens next.
                switch (writeTypeEnum) {
                    case Uri:
                    case Text:
                        // Uri and Text share a free-text dialog prefilled with the current
                        // payload; the validator runs its URI check only when the type is Uri.
                        whatSingle = DialogFactory.showOkCancelDialog((Activity) getActionEdit(), R.string.payload, input.getWrite(), -1, true).map(new PayloadUriValidator(writeTypeEnum));
                        break;
                    case Application:
                        // An app picker result with no payload becomes an empty string, which the
                        // consumer then ignores.
                        whatSingle = DialogFactory.showAppPicker((Context) getActionEdit()).map(ResultTextExtractor.instance);
                        break;
                    default:
                        // Any RecordType other than Uri, Text or Application ends here with an
                        // exception instead of a dialog.
                        throw new NoWhenBranchMatchedException();
                }
                break;
            }
            case 2: {
                Activity activity = (Activity) getActionEdit();
                List list = ArraysKt.toList(RecordType.values());
                // The item list holds every RecordType value in declaration order, and the chosen
                // value is stored by its enum name, which RecordType.parse reads back.
                whatSingle = DialogBuilders.showSingleChoiceDialog(new ItemListDialog(activity, R.string.payload_type, list, false, null, null, null, null, null, null, null, null, null, null, null, 32752, null)).map(WriteTypeLabelMapper.instance);
                break;
            }
            default:
                // Indexes other than 1 and 2 emit an empty string, which the consumer skips, so
                // nothing is written.
                whatSingle = Single.just("");
                break;
        }
        subscribe(whatSingle, new Consumer<String>() {
            void onPicked(String it) {
                // Empty results are dropped here, so a payload entry left blank does not overwrite
                // the stored one.
                if (it.length() == 0) {
                    return;
                }
                NetPayloadEditHelper.this.setStringArg(editArgs.getIndex(), it);
            }

            @Override
            public void accept(String string) {
                onPicked(string);
            }
        });
    }

    /**
     * Turns the app picker's result into its payload string, falling back to "" when there is
     * none.
     */
    private static final class ResultTextExtractor implements Function<GenericResult<String, ErrorInfo>, String> {
        public static final ResultTextExtractor instance = new ResultTextExtractor();

        ResultTextExtractor() {
        }

        public final String extractText(GenericResult<String, ErrorInfo> it) {
            String payload = it.getPayload();
            return payload != null ? payload : "";
        }

        @Override
        public String apply(GenericResult<String, ErrorInfo> it) {
            return this.extractText(it);
        }
    }

    /**
     * Converts the chosen record type to its enum name, the form stored for argument 2.
     */
    private static final class WriteTypeLabelMapper implements Function<TypedMessage<RecordType>, String> {
        public static final WriteTypeLabelMapper instance = new WriteTypeLabelMapper();

        WriteTypeLabelMapper() {
        }

        public final String extractLabel(TypedMessage<RecordType> it) {
            String j = it.getValue().name();
            return j != null ? j : "";
        }

        @Override
        public String apply(TypedMessage<RecordType> it) {
            return this.extractLabel(it);
        }
    }

    /**
     * Maps the payload dialog's text to the stored string and treats missing text as "".
     */
    static final class PayloadUriValidator implements Function<DialogMessage, String> {
        final RecordType type;

        PayloadUriValidator(RecordType type) {
            this.type = type;
        }

        public final String validateUri(DialogMessage it) {
            String string = it.getText();
            string = (string) != null ? string : "";
            // Only Uri payloads are checked: an exception from Uri.parse becomes a
            // RuntimeException "Invalid URI". That fails the Single, so no value reaches the
            // consumer.
            if (this.type == RecordType.Uri) {
                try {
                    Uri.parse(string);
                } catch (Exception e) {
                    throw new RuntimeException("Invalid URI");
                }
            }
            return string;
        }

        @Override
        public String apply(DialogMessage it) {
            return this.validateUri(it);
        }
    }

}
