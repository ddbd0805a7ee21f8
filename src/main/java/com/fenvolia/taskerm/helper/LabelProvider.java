/*
 * Defines one contract: implementers return a label string through getLabel.
 */
package com.fenvolia.taskerm.helper;

public interface LabelProvider {
    String getLabel();
}
