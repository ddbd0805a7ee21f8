/*
 * Empty input type that bounds the type parameter of the setting-writing runners.
 */
package com.fenvolia.taskerm.helper.settingactions;

public class ActionInput {
}
