/*
 * Turns a file into a content URI string. FileUtils.getUriForFile builds the Uri for the input's
 * file using the context, and its string form goes into OutputFilePathToContentUri, which
 * publishes it as the content_uri variable.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.FileUtils;

import net.ixletro.android.taskerm.R;

public final class FilePathToContentUri extends FunctionBase<InputFilePathToContentUri, OutputFilePathToContentUri> {
    @Override
    protected Class<InputFilePathToContentUri> getInputClass() {
        return InputFilePathToContentUri.class;
    }

    @Override
    public Class<OutputFilePathToContentUri> getOutputClass() {
        return OutputFilePathToContentUri.class;
    }

    @Override
    public OutputFilePathToContentUri doIt(Context context, InputFilePathToContentUri input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        String uriString = FileUtils.getUriForFile(input.getFile(), context).toString();
        return new OutputFilePathToContentUri(uriString);
    }

    @Override
    protected int getNameResId() {
        return R.string.file_to_content_uri;
    }
}
