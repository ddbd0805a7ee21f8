/*
 * Lists the kinds of web detection result; CloudVisionInput keeps one in its webDetectionType
 * field.
 */
package com.fenvolia.taskerm.action.vision;

public enum WebDetectionType {
    Page,
    PartialImages,
    VisuallySimilarImages,
    FullMatchingImages,
    BestGuessLabels
}
