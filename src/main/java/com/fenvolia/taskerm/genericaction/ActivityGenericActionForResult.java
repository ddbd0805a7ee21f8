/*
 * Same activity as ActivityGenericAction, under the runner class GenericActionActivityForResult
 * starts.
 */
package com.fenvolia.taskerm.genericaction;

public final class ActivityGenericActionForResult extends ActivityGenericAction {
}
