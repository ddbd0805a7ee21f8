/*
 * Lists the three NDEF record kinds NfcTagHelper can build. The companion parses a stored string
 * back into one of them and falls back to Text.
 */
package com.fenvolia.taskerm.nfc;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum RecordType {
    Text,
    Uri,
    Application;
    
    public static final RecordTypeCompanion Companion = new RecordTypeCompanion(null);

    public static final class RecordTypeCompanion {
        private RecordTypeCompanion() {
        }

        public RecordTypeCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Matching uses the exact constant name. "Uri" gives Uri, while "uri", "", null or any
         * unknown string give Text instead of throwing.
         */
        public final RecordType parse(String value) {
            boolean hasValue = true;
            CharSequence charSequence = value;
            if (charSequence == null || charSequence.length() == 0) {
                hasValue = false;
            }
            if (!hasValue) {
                return RecordType.Text;
            }
            try {
                return RecordType.valueOf(value);
            } catch (Exception unused) {
                return RecordType.Text;
            }
        }
    }
}
