/*
 * Base for result wrappers: subclasses supply their array of items, and the base holds a mutable
 * image size string exposed as the image_size output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public abstract class OutputCloudVision<T> {
    private String imageSize;

    public OutputCloudVision(String imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Leaves imageSize null until setImageSize is called.
     */
    public OutputCloudVision() {
        this(null);

    }

    /**
     * Each subclass returns its items of type T for one kind of result.
     */
    public abstract T[] getItems();

    @TaskerOutputVariable(name = "image_size", labelResId = 2131168143, htmlLabelResId = 2131168144)
    public final String getImageSize() {
        return imageSize;
    }

    public final void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }
}
