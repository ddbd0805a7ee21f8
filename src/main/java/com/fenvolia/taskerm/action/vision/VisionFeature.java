/*
 * Lists the features a cloud vision request can ask for; CloudVisionInput stores one in its action
 * field.
 */
package com.fenvolia.taskerm.action.vision;

public enum VisionFeature {
    Label,
    Landmark,
    Colors,
    Face,
    ObjectsLocalization,
    SafeSearch,
    CropHints,
    WebDetection,
    Logo,
    OCR
}
