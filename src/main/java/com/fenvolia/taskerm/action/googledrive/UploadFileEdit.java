/*
 * Sets up the editor for the Drive upload action. Argument 1 is filled by an interactive sign-in,
 * argument 2 by a file picker, and typing in argument 2 refreshes arguments 0 and 3. The value in
 * argument 2 decides both whether argument 3 is hidden and whether the declared output is one
 * upload metadata item or an array of them. A value starting with % or an existing directory on
 * storage yields the array; anything else yields the single item.
 */
package com.fenvolia.taskerm.action.googledrive;

import static com.fenvolia.taskerm.util.TaskerExtensions.containsAny;

import android.app.Activity;
import android.content.Context;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.Unit;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3Upload;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.FileUtils;

import java.io.File;
import java.util.Map;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

import org.jetbrains.annotations.NotNull;

public final class UploadFileEdit extends ActionEditBase<GoogleDriveUploadFileInput> {
    public UploadFileEdit(@NotNull ActionEdit actionEdit, @NotNull ActionBase<GoogleDriveUploadFileInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int id) {
        // Ids 1 and 2 are exactly the indices that subscribeAction handles.
        return containsAny(id, 1, 2);
    }

    @Override
    public boolean shouldShowArg(int id, boolean visible) {
        return super.shouldShowArg(id, visible);
    }

    @NotNull
    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        // Editing argument 2 triggers a refresh, because whether it names a directory changes
        // argument 3's visibility and the output type.
        return MapsKt.mapOf(
            new Pair<>(2, (Function1<String, Unit>) new RefreshFieldsCallback())
        );
    }

    /**
     * Adapter that lets the argument-2 listener be passed as a Kotlin one-argument function;
     * super(1) declares that arity of one.
     */
    private final class RefreshFieldsCallback extends Lambda<Unit> implements Function1<String, Unit> {
        RefreshFieldsCallback() {
            super(1);
        }

        @Override
        public Unit invoke(String s) {
            onRefresh(s);
            return Unit.INSTANCE;
        }

        /**
         * The parameter t is not read, so both refreshes happen for any text, including an empty
         * one.
         */
        public final void onRefresh(String t) {
            getActionEdit().refreshArgs(0);
            getActionEdit().refreshArgs(3);
        }
    }

    @Override
    public void
    subscribeAction(@NotNull IndexedHasArgs<Action> args, @NotNull ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, @NotNull GoogleDriveUploadFileInput input) {
        switch (args.getIndex()) {
            case 1:
                // The cast assumes the sign-in emits a GoogleSignInAccount; its getEmail() value
                // goes into argument 1.
                subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), it -> {
                    String account = ((GoogleSignInAccount) it).getEmail();
                    getActionEdit().monitorFileChoice(1, account);
                });
                break;
            case 2:
                // The picked path, cast to String, goes into argument 2, the same field whose text
                // listener refreshes arguments 0 and 3.
                subscribe(GenericActionActivitySelectFile.Companion.selectFile((Context) getActionEdit(), null, true), it ->
                        getActionEdit().monitorFileChoice(2, (String) it));
                break;
        }
    }

    /**
     * True when the value starts with %, e.g. "%files" gives true and "/sdcard/a.txt" false; null
     * gives false. The false passed to startsWith makes the match case-sensitive.
     */
    private boolean isVariableReference(GoogleDriveUploadFileInput input) {
        String dataOrFile = input.getDataOrFile();
        if (dataOrFile == null) return false;
        return StringsKt.startsWith(dataOrFile, "%", false);
    }

    /**
     * Null gives false and a % reference is always treated as a directory. Otherwise the path is
     * resolved with FileUtils.getSdCardFile and must both exist and be a directory, so a path to
     * something missing gives false.
     */
    private boolean isExistingDirectory(GoogleDriveUploadFileInput input) {
        String dataOrFile = input.getDataOrFile();
        if (dataOrFile == null) return false;

        if (isVariableReference(input)) return true;

        File file = FileUtils.getSdCardFile(dataOrFile);
        if (file == null) return false;
        return file.exists() && file.isDirectory();
    }

    @Override
    public void
    addOutputs(@NotNull Context context, @NotNull GoogleDriveUploadFileInput input, @NotNull InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        InputOutputBuilder.addOutputs(
                outputs, context, isExistingDirectory(input) ? DriveMetadataV3Upload[].class : DriveMetadataV3Upload.class,
                null, null, false, null, 60, null);
    }

    @Override
    public boolean isArgHidden(int id) {
        // Only argument 3 can be hidden here.
        if (id != 3) return false;
        GoogleDriveUploadFileInput input = getInput();

        // A variable reference never hides it, even though isExistingDirectory would say true for
        // them.
        if (isVariableReference(input)) return false;

        // For a real path, argument 3 is hidden exactly when the path resolves to an existing
        // directory: a folder path hides it, while a single file or a missing path shows it.
        return isExistingDirectory(input);
    }
}
