/*
 * Models a text classification reply as an array of categories, each a name with a nullable Float
 * confidence. Every field is set once. The no-argument constructors pass masks 1 and 3 to null all
 * their fields. The array is held by reference, and a null or empty array is stored as it is.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseClassifyText {
    private final ClassificationCategory[] categories;

    @Keep
    public static final class ClassificationCategory {
        private final Float confidence;
        private final String name;

        public ClassificationCategory() {
            this(null, null, 3, null);
        }

        /**
         * Takes confidence first and name second. Bit 1 of the masked constructor's mask nulls
         * confidence and bit 2 nulls name, so mask 2 keeps only the confidence.
         */
        public ClassificationCategory(Float confidence, String name) {
            this.confidence = confidence;
            this.name = name;
        }

        // Each bit set in mask replaces the matching argument with null.
        public ClassificationCategory(Float confidence, String name, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : confidence, (mask & 2) != 0 ? null : name);
        }

        public final Float getConfidence() {
            return this.confidence;
        }

        public final String getName() {
            return this.name;
        }
    }

    public ResponseClassifyText() {
        this(null, 1, null);
    }

    public ResponseClassifyText(ClassificationCategory[] categories) {
        this.categories = categories;
    }

    // A set bit 1 in mask replaces the categories with null.
    public ResponseClassifyText(ClassificationCategory[] categories, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : categories);
    }

    public final ClassificationCategory[] getCategories() {
        return this.categories;
    }
}
