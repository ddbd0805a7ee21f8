/*
 * Predicate for "!=": rounds both the threshold and the tested value to the nearest integer before
 * comparing. So threshold 5.0 against value 5.4 becomes 5 and 5, which counts as not different.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;

final class DifferentThanComparison extends Lambda<Boolean> implements Function2<Double, Double, Boolean> {
	public static final DifferentThanComparison INSTANCE = new DifferentThanComparison();

	DifferentThanComparison() {
		super(2);
	}

	@Override
	public Boolean invoke(Double first, Double second) {
		return compare(first.doubleValue(), second.doubleValue());
	}

	public final boolean compare(double d, double d2) {
		return MathKt.roundToInt(d2) != MathKt.roundToInt(d);
	}
}
