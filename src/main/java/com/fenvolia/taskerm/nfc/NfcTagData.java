/*
 * Event wrapper for a scanned tag; a null tag means that no tag is present.
 */
package com.fenvolia.taskerm.nfc;

public final class NfcTagData {
    private final NFCTagTasker tag;

    public final NFCTagTasker getTag() {
        return this.tag;
    }

    public NfcTagData(NFCTagTasker tag) {
        this.tag = tag;
    }
}
