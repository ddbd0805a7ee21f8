/*
 * Declares an empty final class with no members or behaviour.
 */
package com.fenvolia.taskerm.helper.settingactions;

public final class ActionMarker {
}
