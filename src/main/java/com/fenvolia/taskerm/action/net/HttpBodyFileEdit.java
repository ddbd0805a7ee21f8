/*
 * Configures the HTTP request editor around body and response files. The request method decides
 * whether arguments 5 and 6 are shown, and onArgChanged refreshes them when argument 1 changes.
 * Arguments 6 and 7 get action buttons that open a file picker and store the chosen path back into
 * the same argument. Typing in argument 7 refreshes argument 0. The declared outputs depend on
 * whether a file output is set.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;

public final class HttpBodyFileEdit extends com.fenvolia.taskerm.helper.edit.ActionEditBase<HttpRequestParams> {
    @Override
    public void addOutputs(Context context, HttpRequestParams input, com.fenvolia.taskerm.inputoutput.InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        // A non-empty file output declares plain HTTPRequestOutput; otherwise HttpDataOutput is
        // used, which adds the response data variable on top.
        com.fenvolia.taskerm.inputoutput.InputOutputBuilder.addOutputs(outputs, context, (com.fenvolia.taskerm.util.TextUtils2.isNotEmpty(input.getFileOutput())) ? HTTPRequestOutput.class : HttpDataOutput.class, null, null, false, null, 60, null);
    }

    @Override
    public boolean containsActionId(int arg) {
        // Gives arguments 6 and 7 an action button; subscribeAction handles the same two indices.
        return TaskerExtensions.containsAny(arg, 6, 7);
    }

    @Override
    public void onArgChanged(int arg, int value) {
        switch (arg) {
            case 1: {
                this.getActionEdit().refreshArgs(5, 6);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        Function1<String, Unit> function1 = new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                this.onSelected(s);
                return Unit.INSTANCE;
            }

            public final void onSelected(String s) {
                HttpBodyFileEdit.this.getActionEdit().refreshArgs(0);
            }
        };
        return MapsKt.mapOf(new Pair<Integer, Function1<String, Unit>>(Integer.valueOf(7), function1));
    }

    @Override
    public void subscribeAction(final com.fenvolia.taskerm.helper.edit.IndexedHasArgs<net.ixletro.android.taskerm.Action> args, com.fenvolia.taskerm.helper.ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, HttpRequestParams input) {
        Single source;
        // Any index other than 6 or 7 leaves source null, so nothing is subscribed.
        switch (args.getIndex()) {
            case 6:
            case 7: {
                // mask 2: the second argument takes its default value
                source = GenericActionActivitySelectFile.Companion.selectFile((Context) this.getActionEdit(), null, true);
                break;
            }
            default: {
                source = null;
                break;
            }
        }
        if (source != null) {
            // The consumer captures args, so the picked path goes to the argument whose button was
            // pressed; for example, index 7 gets the path from the picker opened for 7.
            this.subscribe(source, new Consumer<String>() {
                @Override
                public void accept(String path) {
                    onFileSelected(path);
                }

                public final void onFileSelected(String it) {
                    HttpBodyFileEdit.this.setStringArg(args.getIndex(), it);
                }
            });
        }
    }

    @Override
    public boolean isArgHidden(int arg) {
        HttpRequestParams params = this.getInput();
        // Holds the hidden flag, so true means hidden; arguments other than 5 and 6 are never
        // hidden here.
        boolean visible = false;
        switch (arg) {
            case 6:
            case 5: {
                // Arguments 5 and 6 show only for the methods in this list; GET, HEAD and
                // TRACE hide them.
                visible = !TaskerExtensions.containsAny(params.getMethod(), HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH, HttpMethod.DELETE, HttpMethod.OPTIONS);
                break;
            }
            default: {
                visible = false;
                break;
            }
        }
        return visible;
    }

    public HttpBodyFileEdit(ActionEdit actionEdit, com.fenvolia.taskerm.action.ActionBase<HttpRequestParams, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
