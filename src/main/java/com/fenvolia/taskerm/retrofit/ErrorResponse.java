/*
 * Holds the JSON error body a server returns, parsed through Gson, and turns it into one readable
 * message. getErrorMessage prefers the list of detailed errors and describes each one through
 * ErrorFromListDescriber. It falls back to the body's top-level message, and then to a fixed text.
 * ErrorBody and ErrorFromList are value types with field-by-field equality, hashing and toString.
 */
package com.fenvolia.taskerm.retrofit;

import java.util.Arrays;

public class ErrorResponse {
    private final ErrorBody error;

    public ErrorResponse(ErrorBody error) {
        this.error = error;
    }

    public final ErrorBody getError() {
        return this.error;
    }

    public final String getErrorMessage() {
        ErrorBody errorBody = this.error;
        ErrorFromList[] errors;
        String message;
        // joinToString uses the separator "\n\n", no prefix or postfix, and limit -1, which means
        // no truncation. It never returns null, so the fallback runs only when the body or its
        // errors array is null. An empty array yields "" rather than the fallback.
        if (errorBody == null || (errors = errorBody.getErrors()) == null
                || (message = kotlin.collections.ArraysKt.joinToString(errors, (CharSequence) "\n\n", "", "", -1, "...", (kotlin.jvm.functions.Function1) ErrorFromListDescriber.INSTANCE)) == null) {
            ErrorBody errorBody2 = this.error;
            if (errorBody2 != null) {
                message = errorBody2.getMessage();
            } else {
                message = null;
            }
        }
        // "Unknown Error" is returned when there is no body, or when there is a body with no
        // errors array and a null message.
        return message == null ? "Unknown Error" : message;
    }

    public static final class ErrorBody {
        private final ErrorResponse.ErrorFromList[] errors;
        private final int code;
        private final String message;

        public ErrorBody(ErrorResponse.ErrorFromList[] errors, int code, String message) {
            this.errors = errors;
            this.code = code;
            this.message = message;
        }

        public final ErrorResponse.ErrorFromList[] getErrors() {
            return this.errors;
        }

        public final String getMessage() {
            return this.message;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ErrorBody) {
                    ErrorBody error = (ErrorBody) other;
                    // areEqual falls through to Object.equals for arrays, so two bodies match here
                    // only when they hold the same array object, or both hold null.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(this.errors, error.errors)) {
                        if ((this.code == error.code ? 1 : 0) != 0 && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.message, (Object) error.message)) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            ErrorResponse.ErrorFromList[] errorFromListArr;
            int i = 0;
            // With a null errors array, code 400 and a null message, the result is (0*31+400)*31+0
            // = 12400.
            int hashCode = (((errorFromListArr = this.errors) != null ? Arrays.hashCode(errorFromListArr) : 0) * 31) + this.code;
            String str = this.message;
            if (str != null) {
                i = str.hashCode();
            }
            return i + (hashCode * 31);
        }

        @Override
        public String toString() {
            return "Error(errors=" + Arrays.toString(this.errors) + ", code=" + this.code + ", message=" + this.message + ")";
        }
    }

    /**
     * One detailed error entry. The constructor takes its arguments in a different order than the
     * fields are declared: domain, reason, message, locationType, location.
     */
    public static final class ErrorFromList {
        private final String domain;
        private final String location;
        private final String locationType;
        private final String message;
        private final String reason;

        public ErrorFromList(String domain, String reason, String message, String locationType, String location) {
            this.domain = domain;
            this.reason = reason;
            this.message = message;
            this.locationType = locationType;
            this.location = location;
        }

        public final String describe() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.message != null ? this.message : "Unknown error");
            // Location text is added only when both parts are present. Message "Required",
            // locationType "parameter" and location "id" give "Required in parameter id".
            if (!(this.locationType == null || this.location == null)) {
                sb.append(" in " + this.locationType + " " + this.location);
            }
            String description = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(description, "StringBuilder().apply {\n…\n            }.toString()");
            return description;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ErrorFromList) {
                    ErrorFromList errorFromList = (ErrorFromList) other;
                    if (kotlin.jvm.internal.Intrinsics.areEqual((Object) this.domain, (Object) errorFromList.domain) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.reason, (Object) errorFromList.reason) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.message, (Object) errorFromList.message) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.locationType, (Object) errorFromList.locationType) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.location, (Object) errorFromList.location)) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            int i = 0;
            String str = this.domain;
            // The "+ 0" leaves the domain hash unchanged. Fields are then folded in the order
            // domain, reason, message, locationType, location, each step multiplying by 31.
            int hashCode = ((str != null ? str.hashCode() : 0) * 31) + 0;
            String str2 = this.reason;
            int hashCode2 = ((str2 != null ? str2.hashCode() : 0) + hashCode) * 31;
            String str3 = this.message;
            hashCode2 = ((str3 != null ? str3.hashCode() : 0) + hashCode2) * 31;
            String str4 = this.locationType;
            hashCode2 = (hashCode2 + (str4 != null ? str4.hashCode() : 0)) * 31;
            String str5 = this.location;
            if (str5 != null) {
                i = str5.hashCode();
            }
            return hashCode2 + i;
        }

        @Override
        public String toString() {
            return "ErrorFromList(domain=" + this.domain + ", reason=" + this.reason + ", message=" + this.message + ", locationType=" + this.locationType + ", location=" + this.location + ")";
        }
    }
}
