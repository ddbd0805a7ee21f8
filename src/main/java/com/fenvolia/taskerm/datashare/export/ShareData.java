/*
 * Holds the fields of one share (a description, a text, an optional flag and a groups array) and
 * converts them to and from a PackedObject. toPackedObject builds an object named Share and writes
 * the four fields under the keys d, t, p and g through writer functions bound to that object.
 * Companion.parseFrom reads the same keys back through matching readers. writeTo nests that object
 * in a parent under the key Share, and readFrom looks for that key before parsing, so those two
 * form a pair, while parseFrom expects the inner object itself.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Describable;
import net.ixletro.android.taskerm.PackedObject;

public final class ShareData implements Describable {

    /**
     * The static readFrom, writeTo and parseFrom methods below all delegate to this instance.
     */
    public static final Companion companion = new Companion(null);

    /**
     * This field is nullable, but it is written as a primitive, so after a round trip a null flag
     * comes back as false.
     */
    private Boolean flag;
    private String text;
    private String description;
    private String[] groups;

    @Override
    public PackedObject toPackedObject(final int TAR) {
        final PackedObject packedObject = new PackedObject("Share", 1);
        final PackedObject packedObject2 = packedObject;
        final ShareData$StringWriter shareData$StringWriter = new ShareData$StringWriter(packedObject2);
        final ShareData$BooleanWriter shareData$BooleanWriter = new ShareData$BooleanWriter(packedObject2);
        final ShareData$StringArrayWriter shareData$StringArrayWriter = new ShareData$StringArrayWriter(packedObject2);
        shareData$StringWriter.writeString("d", this.description);
        shareData$StringWriter.writeString("t", this.text);
        final Boolean flag = this.flag;
        // Null collapses to false because the writer takes a primitive: a null flag writes
        // p=false, and TRUE writes p=true.
        shareData$BooleanWriter.writeBoolean("p", flag != null && flag);
        shareData$StringArrayWriter.writeStringArray("g", this.groups);
        return packedObject2;
    }

    public ShareData(final String description, final String text, final Boolean flag, final String[] groups) {
        this.description = description;
        this.text = text;
        this.flag = flag;
        this.groups = groups;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getText() {
        return this.text;
    }

    public final Boolean getFlag() {
        return this.flag;
    }

    public final String[] getGroups() {
        return this.groups;
    }

    public static final ShareData readFrom(final PackedObject packedObject) {
        return companion.readFrom(packedObject);
    }

    public static final void writeTo(final PackedObject packedObject, final ShareData share, final int align) {
        companion.writeTo(packedObject, share, align);
    }

    public static final ShareData parseFrom(final PackedObject packedObject) {
        return companion.parseFrom(packedObject);
    }

    public static final class Companion {

        /**
         * A null input returns null. Otherwise the keys d, t, p and g are read by the same names
         * that toPackedObject writes, so renaming a key on one side breaks the other.
         */
        public final ShareData parseFrom(final PackedObject packedObject) {
            if (packedObject == null) {

                return null;
            }
            final ShareData$Companion$StringReader shareData$Companion$StringReader = new ShareData$Companion$StringReader(packedObject);
            final ShareData$Companion$BooleanReader shareData$Companion$BooleanReader = new ShareData$Companion$BooleanReader(packedObject);
            final ShareData$Companion$StringArrayReader shareData$Companion$StringArrayReader = new ShareData$Companion$StringArrayReader(packedObject);
            return new ShareData(
                    shareData$Companion$StringReader.readString("d"),
                    shareData$Companion$StringReader.readString("t"),
                    shareData$Companion$BooleanReader.readBoolean("p"),
                    shareData$Companion$StringArrayReader.readStringArray("g"));

        }


        public final ShareData readFrom(PackedObject packedObject) {
            if (packedObject == null) {

                return null;
            }
            // A parent without a Share entry yields null instead of an empty ShareData.
            if (!packedObject.containsKey("Share")) {
                return null;
            }
            return this.parseFrom(packedObject.getPackedObject("Share"));
        }

        public final void writeTo(final PackedObject packedObject, ShareData share, final int align) {
            Intrinsics.checkNotNullParameter(packedObject, "p");
            // A null share writes nothing, and any Share entry already in the parent stays
            // untouched.
            if (share == null) {


                return;
            }
            packedObject.putPackedObject("Share", share.toPackedObject(align));
        }

        private Companion() {
        }

        /**
         * Delegates to the private constructor; the companion field is created through it with a
         * null marker.
         */
        public Companion(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }
}
