/*
 * Holds classification results as category names and integer scores, exposed under the "nl" prefix
 * as "category" and "score". The constructor keeps both arrays by reference and does not check
 * that their lengths match.
 */
package com.fenvolia.taskerm.google.language;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "nl")
public final class OutputClassifyText {
    private final String[] category;
    private final Integer[] score;

    public OutputClassifyText(String[] category, Integer[] score) {
        this.category = category;
        this.score = score;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168181, labelResId = 2131168180, name = "category")
    public final String[] getCategory() {
        return this.category;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168183, labelResId = 2131168182, name = "score")
    public final Integer[] getScore() {
        return this.score;
    }
}
