/*
 * Predicate for "=": compares the threshold and the tested value as exact doubles with no
 * rounding, so threshold 5.0 against value 5.4 is false.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class EqualsComparison extends Lambda<Boolean> implements Function2<Double, Double, Boolean> {
	public static final EqualsComparison INSTANCE = new EqualsComparison();

	EqualsComparison() {
		super(2);
	}

	@Override
	public Boolean invoke(Double first, Double second) {
		return compare(first.doubleValue(), second.doubleValue());
	}

	public final boolean compare(double d, double d2) {
		return d2 == d;
	}
}
