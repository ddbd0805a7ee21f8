/*
 * Holds one static handler worker named "location". It is created once when the class initializes
 * and shared through getLocationVariable.
 */
package com.fenvolia.taskerm.location;

import com.fenvolia.taskerm.util.DefaultLazyHandlerWorker;
import com.fenvolia.taskerm.util.HandlerKt;

public final class LocationVariables {
	private static final DefaultLazyHandlerWorker locationVariable = HandlerKt.defaultHandlerWorker("location");

	public static final DefaultLazyHandlerWorker getLocationVariable() {
		return locationVariable;
	}
}
