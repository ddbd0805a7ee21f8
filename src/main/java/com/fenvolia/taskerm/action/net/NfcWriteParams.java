/*
 * Holds the inputs of an NFC write action: the text to write, its record type as a raw string, and
 * the output class OutputNFCTag. getWriteTypeEnum converts the stored string into a RecordType on
 * demand.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.nfc.RecordType;

public final class NfcWriteParams {
    @InputOutputArg(getIndex = 1)
    private String write;
    @InputOutputArg(getIndex = 2)
    private String writeType;
    /**
     * outputClass takes annotation index 0, ahead of the two inputs at 1 and 2.
     */
    @InputOutputArg(getIndex = 0)
    private Class<OutputNFCTag> outputClass;

    public final String getWrite() {
        return this.write;
    }

    public final void setWrite(String str) {
        this.write = str;
    }

    public final String getWriteType() {
        return this.writeType;
    }

    public final void setWriteType(String str) {
        this.writeType = str;
    }

    public final Class<OutputNFCTag> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputNFCTag> cls) {
        this.outputClass = cls;
    }

    /**
     * Parses on each call, so a later setWriteType change shows up in the next result.
     */
    public final RecordType getWriteTypeEnum() {
        return RecordType.Companion.parse(this.writeType);
    }

    public NfcWriteParams(String write, String writeType, Class<OutputNFCTag> outputClass) {
        this.write = write;
        this.writeType = writeType;
        this.outputClass = outputClass;
    }

    public NfcWriteParams() {
        this(null, null, OutputNFCTag.class);
    }
}
