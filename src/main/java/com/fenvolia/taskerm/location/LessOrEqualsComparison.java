/*
 * Predicate for "<=", which the parser also chooses for bare numbers: true when the tested value,
 * passed second, is at most the threshold passed first.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class LessOrEqualsComparison extends Lambda<Boolean> implements Function2<Double, Double, Boolean> {
	public static final LessOrEqualsComparison INSTANCE = new LessOrEqualsComparison();

	LessOrEqualsComparison() {
		super(2);
	}

	@Override
	public Boolean invoke(Double first, Double second) {
		return compare(first.doubleValue(), second.doubleValue());
	}

	public final boolean compare(double d, double d2) {
		return d2 <= d;
	}
}
