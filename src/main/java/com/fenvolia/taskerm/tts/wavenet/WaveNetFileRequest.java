/*
 * Pairs a WaveNet synthesis request with the file meant to hold its audio; both are set once at
 * construction and only read after.
 */
package com.fenvolia.taskerm.tts.wavenet;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * The target file and the input are both required.
 */
public final class WaveNetFileRequest {
    private final File file;
    private final WaveNetRequest inputSynthesize;

    /**
     * A null for either argument throws at construction.
     */
    public WaveNetFileRequest(File file, WaveNetRequest inputSynthesize) {
        // This Kotlin runtime check puts the given parameter name in the exception message.
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(inputSynthesize, "inputSynthesize");
        this.file = file;
        this.inputSynthesize = inputSynthesize;
    }

    public final File getFile() {
        return this.file;
    }

    public final WaveNetRequest getInputSynthesize() {
        return this.inputSynthesize;
    }
}
