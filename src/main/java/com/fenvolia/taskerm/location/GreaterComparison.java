/*
 * Predicate for ">": compare receives the threshold first and the tested value second. It returns
 * true when the value exceeds the threshold, for example threshold 10 with value 12.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class GreaterComparison extends Lambda<Boolean> implements Function2<Double, Double, Boolean> {
	public static final GreaterComparison INSTANCE = new GreaterComparison();

	GreaterComparison() {
		super(2);
	}

	@Override
	public Boolean invoke(Double first, Double second) {
		return compare(first.doubleValue(), second.doubleValue());
	}

	public final boolean compare(double d, double d2) {
		return d2 > d;
	}
}
