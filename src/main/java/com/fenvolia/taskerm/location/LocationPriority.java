/*
 * Maps each location priority level to the fixed integer code that getPriority returns.
 */
package com.fenvolia.taskerm.location;

public enum LocationPriority {
	NoPower(105),
	LowPower(104),
	Balanced(102),
	HighAccuracy(100);

	private final int priority;

	public final int getPriority() {
		return this.priority;
	}

	private LocationPriority(int i) {
		this.priority = i;
	}
}
