/*
 * Mutable argument holder for speech input, with each annotated field bound to an argument index.
 * timeout and maximumResults are declared out of index order (4 before 3), and outputClass comes
 * last at index 6. maximumResultsOriginal has no index and keeps raw text beside the parsed
 * maximumResults. getShouldOutputSingle tests for a count of exactly 1, checking that raw text
 * first and falling back to the parsed number.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.speech.SpeechRecognition;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class SpeechInputArgs {
    @InputOutputArg(getIndex = 0)
    private String title;
    @InputOutputArg(getIndex = 1)
    private SpeechRecognition.LanguageModel languageModel;
    @InputOutputArg(getIndex = 2)
    private String language;
    @InputOutputArg(getIndex = 4)
    private Integer timeout;
    @InputOutputArg(getIndex = 3)
    private Integer maximumResults;
    /**
     * Not bound to any argument index, so it changes only through the constructor or its setter.
     */
    private String maximumResultsOriginal;
    @InputOutputArg(getIndex = 5)
    private Boolean hidePopup;
    @InputOutputArg(getIndex = 6)
    private InputOutputSink outputClass;

    public SpeechInputArgs(String str, SpeechRecognition.LanguageModel languageModel2, String str2, Integer num, Integer num2, String str3, Boolean bool, InputOutputSink inputOutputSink) {
        this.title = str;
        this.languageModel = languageModel2;
        this.language = str2;
        this.timeout = num;
        this.maximumResults = num2;
        this.maximumResultsOriginal = str3;
        this.hidePopup = bool;
        this.outputClass = inputOutputSink;
    }

    public SpeechInputArgs() {
        // Mask 255 sets all eight bits. Every field starts null except outputClass, which gets a
        // new InputOutputSink.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final SpeechRecognition.LanguageModel getLanguageModel() {
        return this.languageModel;
    }

    public final void setLanguageModel(SpeechRecognition.LanguageModel languageModel2) {
        this.languageModel = languageModel2;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final Integer getMaximumResults() {
        return this.maximumResults;
    }

    public final void setMaximumResults(Integer num) {
        this.maximumResults = num;
    }

    public final String getMaximumResultsOriginal() {
        return this.maximumResultsOriginal;
    }

    public final void setMaximumResultsOriginal(String str) {
        this.maximumResultsOriginal = str;
    }

    public final Boolean getHidePopup() {
        return this.hidePopup;
    }

    public final void setHidePopup(Boolean bool) {
        this.hidePopup = bool;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink inputOutputSink) {
        this.outputClass = inputOutputSink;
    }

    public final long getTimeoutNotNull() {
        Integer num = this.timeout;
        // Null and 0 both map to 30. Any other value comes back unchanged as a long; for example,
        // 10 gives 10.
        return (num == null || num.intValue() == 0) ? 30 : (long) num.intValue();
    }

    public final Integer getMaximumResultsOriginalNumber() {
        String str = this.maximumResultsOriginal;
        if (str != null) {
            // Kotlin's toIntOrNull returns null for text that is not a valid Int, such as "two" or
            // a number beyond Int range, instead of throwing.
            return StringsKt.toIntOrNull(str);
        }
        return null;
    }

    public final boolean getShouldOutputSingle() {
        // When hasText accepts the raw text, that text alone decides the result. "1" gives true,
        // and "3" or "one" gives false, whatever maximumResults holds.
        if (TextUtils2.hasText(this.maximumResultsOriginal)) {
            Integer maximumResultsOriginalNumber = getMaximumResultsOriginalNumber();
            return maximumResultsOriginalNumber != null && maximumResultsOriginalNumber.intValue() == 1;
        }
        // Reached only when hasText rejects the raw text. For example, raw null with
        // maximumResults 1 gives true, and maximumResults null gives false.
        Integer num = this.maximumResults;
        return num != null && num.intValue() == 1;
    }

    // Annotation holders for the Kotlin properties
    public static void title$annotations() {
    }

    public static void languageModel$annotations() {
    }

    public static void language$annotations() {
    }

    public static void timeout$annotations() {
    }

    public static void maximumResults$annotations() {
    }

    public static void maximumResultsOriginal$annotations() {
    }

    public static void hidePopup$annotations() {
    }

    public static void outputClass$annotations() {
    }

    // Default-arguments constructor: each set bit in i selects the default for that parameter
    public SpeechInputArgs(String str, SpeechRecognition.LanguageModel languageModel2, String str2, Integer num, Integer num2, String str3, Boolean bool, InputOutputSink inputOutputSink, int i, DefaultConstructorMarker marker) {
        // Only outputClass has a non-null default. For example, mask 16 sets num2 to null and
        // leaves the other seven arguments as passed.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : languageModel2, (i & 4) != 0 ? null : str2, (i & 8) != 0 ? null : num, (i & 16) != 0 ? null : num2, (i & 32) != 0 ? null : str3, (i & 64) != 0 ? null : bool, (i & 128) != 0 ? new InputOutputSink() : inputOutputSink);
    }
}
