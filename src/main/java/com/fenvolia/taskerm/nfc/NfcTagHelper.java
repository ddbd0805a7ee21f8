/*
 * Turns a string and a RecordType into a one-record NDEF message, then writes it to a tag, formats
 * a blank tag with it, or reads back the first record as a URI or as decoded text. Every tag
 * operation goes through withConnection, which connects, runs a one-argument block on the tag and
 * closes it again. Reads fall back to the tag's cached message when the connected read throws. A
 * static listener field is held for other code to set and read; nothing in this class uses it.
 */
package com.fenvolia.taskerm.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class NfcTagHelper {
    /**
     * A single process-wide slot that the setter overwrites; a later setListener replaces the
     * earlier one.
     */
    private static NfcTagData listener;

    public static final NdefMessage toNdefMessage(String receiver, RecordType type) {
        return buildNdefMessage(receiver, type);
    }

    /**
     * Returns null when there is no message or no first record. Otherwise NdefRecord.toUri
     * decides, and it returns null for a record that carries no URI.
     */
    public static final Uri readUri(Ndef receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        NdefRecord record = readFirstRecord(receiver);
        if (record != null) {
            return record.toUri();
        }
        return null;
    }

    public static final NfcTagData getListener() {
        return listener;
    }

    public static final void setListener(NfcTagData nfcTagData) {
        listener = nfcTagData;
    }

    /**
     * IOException or FormatException from the write reach the caller unwrapped, which is why
     * Throwable is declared here.
     */
    public static final void writeToTag(Ndef tag, String text, RecordType type) throws Throwable {
        writeNdefToTag(tag, text, type);
    }

    /**
     * Formatting can fail with the same checked exceptions as a write, even though none are
     * declared.
     */
    public static final void formatTag(NdefFormatable tag, String text, RecordType type) {
        formatNdefTag(tag, text, type);
    }

    /**
     * Null when the first record is missing or is not a well-known text record.
     */
    public static final String readTagText(Ndef tag) {
        return readFirstText(tag);
    }

    // Connects to the tag, runs the block and closes the connection again
    public static final <T extends TagTechnology, R> R withConnection(T receiver, kotlin.jvm.functions.Function1<? super T, ? extends R> block) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(block, "block");
        try {
            receiver.connect();
        } catch (IOException e) {
            throw new RuntimeException("Can't connect to tag");
        }
        // If the block throws, the connection is closed before the exception is passed on.
        R result;
        try {
            result = block.invoke(receiver);
        } catch (Throwable t) {
            // A close failure here is ignored so that the block's own exception is the one the
            // caller sees.
            try {
                receiver.close();
            } catch (IOException ignored) {
            }
            throw rethrow(t);
        }
        // On the normal path a failing close replaces the block's result with an exception, even
        // though the block's work on the tag has already happened.
        try {
            receiver.close();
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Can't disconnect from tag");
        }
    }

    private static final void writeNdefToTag(Ndef ndef, String text, RecordType type) {
        // The writable check runs before connecting, so a read-only tag fails without a connection
        // being opened.
        if (!ndef.isWritable()) {
            throw new RuntimeException("Tag is not writable");
        }
        // The local class captures text and type from the enclosing call, so each write builds its
        // own block.
        final class WriteMessageBlock extends Lambda implements kotlin.jvm.functions.Function1 {
            public final void invoke(Ndef receiver) {
                try {
                    Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                    // The message is built inside the connection, so an invalid URI or value fails
                    // after connect.
                    receiver.writeNdefMessage(toNdefMessage(text, type));
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            WriteMessageBlock() {
                super(1);
            }

            @Override
            public Object invoke(Object o1) {
                invoke((Ndef) o1);
                return Unit.INSTANCE;
            }
        }
        // Passing the block to withConnection closes the connection whether the write succeeds or
        // throws.
        withConnection(ndef, new WriteMessageBlock());
    }

    private static final void formatNdefTag(NdefFormatable formatable, String text, RecordType type) {
        // Same shape as the write block. NdefFormatable.format both formats the tag and stores the
        // first message in one step.
        final class FormatBlock extends Lambda implements kotlin.jvm.functions.Function1 {
            public final void invoke(NdefFormatable receiver) {
                try {
                    Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                    receiver.format(toNdefMessage(text, type));
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            FormatBlock() {
                super(1);
            }

            @Override
            public Object invoke(Object o1) {
                invoke((NdefFormatable) o1);
                return Unit.INSTANCE;
            }
        }
        withConnection(formatable, new FormatBlock());
    }

    /**
     * Text records are created with no language given, Uri records parse the string as a URI, and
     * Application records take the string as an application package name. A null type throws
     * NullPointerException at the switch, before any branch runs.
     */
    private static final NdefMessage buildNdefMessage(String value, RecordType type) {
        NdefMessage message;
        switch (type) {
            case Text:
                message = new NdefMessage(NdefRecord.createTextRecord(null, value));
                break;
            case Uri:
                message = new NdefMessage(NdefRecord.createUri(value));
                break;
            case Application:
                message = new NdefMessage(NdefRecord.createApplicationRecord(value));
                break;
            // Unreachable for the three current constants. A new constant with no case lands here
            // and throws.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return message;
    }

    private static final NdefRecord readFirstRecord(Ndef ndef) {
        NdefRecord record = null;
        // A null tag gives null, so readUri and readTagText never connect in that case.
        if (ndef == null) {
            return null;
        }
        NdefMessage message;
        try {
            // A connected read is tried first so the content is current, not the state seen at
            // discovery.
            message = (NdefMessage) withConnection(ndef, NdefMessageReader.INSTANCE);
        } catch (Exception e) {
            // Any Exception from connect, read or close falls back to the message cached when the
            // tag was discovered. Errors that are not Exceptions still propagate.
            message = ndef.getCachedNdefMessage();
        }
        if (message != null) {
            NdefRecord[] records = message.getRecords();
            if (records != null) {
                // getOrNull gives null for a message with zero records instead of throwing.
                record = kotlin.collections.ArraysKt.getOrNull(records, 0);
            }
        }
        return record;
    }

    private static final String readFirstText(Ndef ndef) {
        NdefRecord record = readFirstRecord(ndef);
        return record != null ? readTextPayload(record) : null;
    }

    // Decodes a well-known text record: status byte, language code, then the text
    private static final String readTextPayload(NdefRecord record) {
        // Only well-known text records are decoded. Any other TNF or type gives null rather than
        // an exception.
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        // The payload is read without a length check, so an empty payload throws
        // ArrayIndexOutOfBoundsException at payload[0].
        byte[] payload = record.getPayload();
        // Bit 7 of the status byte selects the encoding: 0 means UTF-8 and 1 means UTF-16. The low
        // six bits hold the length of the language code.
        boolean isUtf8 = (byte) (payload[0] & (byte) 128) == (byte) 0;
        byte languageCodeLength = (byte) (payload[0] & 0x3f);
        // For a payload of status 0x02, then "en", then "Hi", the length is 5. The code is 2 bytes
        // long, the text starts at index 3 and runs 5 - 1 - 2 = 2 bytes.
        int textLength = payload.length - 1 - languageCodeLength;
        Charset asciiCharset = Charset.forName("US-ASCII");
        String languageCode = new String(payload, 1, languageCodeLength, asciiCharset);
        int textStart = languageCodeLength + 1;
        Charset textCharset = Charset.forName(isUtf8 ? "UTF-8" : "UTF-16");
        return new String(payload, textStart, textLength, textCharset);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
