/*
 * Tests numbers against a threshold using a ComparisonOperator, passing the threshold first and
 * the value second. A predicate parsed from "<5" matches 3.0 but not 5.0.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.functions.Function1;

public final class ThresholdPredicate implements Function1<Double, Boolean> {
	private final ComparisonOperator operator;
	private final double threshold;

	public Boolean matches(double d) {
		return (Boolean) this.operator.getPredicate().invoke(Double.valueOf(this.threshold), Double.valueOf(d));
	}

	public final boolean matches(float f) {
		return matches((double) f);
	}

	public ThresholdPredicate(ComparisonOperator comparisonOperator, double d) {
		this.operator = comparisonOperator;
		this.threshold = d;
	}

	@Override
	public Boolean invoke(Double value) {
		return matches(value.doubleValue());
	}
}
