/*
 * Carries the result of a sentiment analysis as one overall integer score plus per-sentence text
 * and per-sentence integer scores. The annotations tag the class with the prefix "nl" and tag each
 * getter with an output name and two label resource ids.
 */
package com.fenvolia.taskerm.google.language;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "nl")
public final class OutputAnalyzeSentiment {
    private final int generalSentiment;
    private final Integer[] sentenceSentiment;
    private final String[] sentenceText;

    /**
     * Both arrays are stored as passed, not copied, and nothing here checks that they are non-null
     * or that their lengths agree.
     */
    public OutputAnalyzeSentiment(int generalSentiment, String[] sentenceText, Integer[] sentenceSentiment) {
        this.generalSentiment = generalSentiment;
        this.sentenceText = sentenceText;
        this.sentenceSentiment = sentenceSentiment;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168185, labelResId = 2131168184, name = "general_sentiment")
    public final int getGeneralSentiment() {
        return this.generalSentiment;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168190, labelResId = 2131168189, name = "sentence_text")
    public final String[] getSentenceText() {
        return this.sentenceText;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168185, labelResId = 2131168188, name = "sentence_sentiment")
    public final Integer[] getSentenceSentiment() {
        return this.sentenceSentiment;
    }
}
