/*
 * Input holding the single file to convert. The file comes from index 0 of the call text and must
 * not be null.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import net.ixletro.android.taskerm.R;

public final class InputFilePathToContentUri {
    @FunctionInput(index = 0, explanationResId = R.string.pl_file)
    private final File file;

    public InputFilePathToContentUri(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        this.file = file;
    }

    public final File getFile() {
        return file;
    }
}
