/*
 * Immutable matching-image result: a boxed score that may be null and the image's url, both
 * exposed as output variables.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class WebDetectionImage {
    private final Integer score;
    private final String url;

    public WebDetectionImage(Integer score, String url) {
        this.score = score;
        this.url = url;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final Integer getScore() {
        return score;
    }

    /**
     * Shares the url name and ids with WebDetectionPage.
     */
    @TaskerOutputVariable(name = "url", labelResId = 2131168176, htmlLabelResId = 2131168177)
    public final String getUrl() {
        return url;
    }


}
