package com.fenvolia.taskerm.genericaction;

import io.reactivex.subjects.SingleSubject;

import com.fenvolia.taskerm.util.Result;

import java.util.HashMap;

/**
 * The pending result subject of each generic action that has begun, by action id.
 */
public final class GenericActionsInProgress extends HashMap<String, SingleSubject<Result>> {
}
