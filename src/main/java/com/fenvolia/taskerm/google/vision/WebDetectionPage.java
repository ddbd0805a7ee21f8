/*
 * Immutable matching-page result: the page title, a boxed score and the page url, each exposed as
 * an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class WebDetectionPage {
    private final String title;
    /**
     * Boxed, so it may be null; code that reads it as an int must check first.
     */
    private final Integer score;
    private final String url;

    public WebDetectionPage(String title, Integer score, String url) {
        this.title = title;
        this.score = score;
        this.url = url;
    }

    /**
     * Only this class in the package exposes a title variable.
     */
    @TaskerOutputVariable(name = "title", labelResId = 2131168173, htmlLabelResId = 2131168174)
    public final String getTitle() {
        return title;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final Integer getScore() {
        return score;
    }

    @TaskerOutputVariable(name = "url", labelResId = 2131168176, htmlLabelResId = 2131168177)
    public final String getUrl() {
        return url;
    }


}
