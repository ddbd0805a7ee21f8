/*
 * Lists the detection kinds a request can ask for; RequestAnnotate.Feature carries one of these
 * constants as its type.
 */
package com.fenvolia.taskerm.google.vision;

public enum FeatureType {
    TYPE_UNSPECIFIED,
    FACE_DETECTION,
    LANDMARK_DETECTION,
    LOGO_DETECTION,
    LABEL_DETECTION,
    TEXT_DETECTION,
    DOCUMENT_TEXT_DETECTION,
    SAFE_SEARCH_DETECTION,
    IMAGE_PROPERTIES,
    CROP_HINTS,
    WEB_DETECTION,
    OBJECT_LOCALIZATION;

    FeatureType() {
    }
}
