/*
 * Turns threshold text such as ">=12.5" into a ThresholdPredicate, and defines the six comparisons
 * it can use. The parser runs the operator pattern over the text, looks up the captured symbol
 * among the enum constants, and pairs the chosen constant with the parsed number. Each constant
 * carries a string resource id for display, its symbol, and a two-argument predicate. That
 * predicate is always called with the threshold first and the tested value second.
 */
package com.fenvolia.taskerm.location;

import net.ixletro.android.taskerm.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public enum ComparisonOperator {
	Equals(R.string.equals, "=", EqualsComparison.INSTANCE),
	DifferentThan(R.string.different_than, "!=", DifferentThanComparison.INSTANCE),
	Less(R.string.less_than, "<", LessComparison.INSTANCE),
	Greater(R.string.greater_than, ">", GreaterComparison.INSTANCE),
	LessOrEquals(R.string.less_or_equals_than, "<=", LessOrEqualsComparison.INSTANCE),
	GreaterOrEquals(R.string.greater_or_equals_than, ">=", GreaterOrEqualsComparison.INSTANCE);

	/**
	 * Single shared parser instance; parse keeps no state between calls.
	 */
	public static final ComparisonOperatorParser companion = new ComparisonOperatorParser(null);
	// operator symbol followed by a number
	private static final Regex operatorPattern = new Regex("(.*?)([\\d.]+)");
	private final Function2<Double, Double, Boolean> predicate;
	private final int resId;
	private final String symbol;

	public static final Regex getOperatorPattern() {
		return operatorPattern;
	}

	public static final class ComparisonOperatorParser {
		/**
		 * Returns null in several cases: null text, text with no digits, a number that does not
		 * parse (for example "1.2.3"), or a symbol that matches no constant exactly. For example,
		 * "> 5" fails because the captured symbol keeps the space.
		 */
		public final ThresholdPredicate parse(String string) {
			if (string == null) {
				return null;
			}
			Regex pattern = ComparisonOperator.getOperatorPattern();
			// find takes the first match anywhere instead of requiring the whole text to match.
			// The lazy first group grows only until digits follow, so "<=10" captures "<=" and 10,
			// and trailing text is ignored: "<5km" yields "<" and 5.
			MatchResult match = pattern.find(string, 0);
			if (match != null) {
				MatchGroupCollection groups = match.getGroups();
				MatchGroup operatorGroup = groups.get(1);
				String operatorText;
				if (operatorGroup != null) {
					operatorText = operatorGroup.getValue();
				} else {
					operatorText = null;
				}
				if (operatorText == null) {
					operatorText = "";
				}
				MatchGroup valueGroup = match.getGroups().get(2);
				if (valueGroup != null) {
					String valueText = valueGroup.getValue();
					if (valueText != null) {
						Double value = StringsKt.toDoubleOrNull(valueText);
						if (value != null) {
							double doubleValue = value;
							ComparisonOperator operator;
							// Group 1 uses *?, so it may be empty. Bare digits like "55" give
							// an empty operator and the value "55", which uses the default
							// operator below.
							if (operatorText.length() != 0) {
								// Linear search by exact string equality, so "<" never matches
								// "<=" and the order of the constants cannot pick the wrong one.
								ComparisonOperator[] operators = ComparisonOperator.values();
								int length = operators.length;
								int index = 0;
								while (true) {
									if (index >= length) {
										operator = null;
										break;
									}
									operator = operators[index];
									if (operator.getSymbol().equals(operatorText)) {
										break;
									}
									index++;
								}
								if (operator == null) {
									return null;
								}
							} else {
								// no symbol given
								operator = ComparisonOperator.LessOrEquals;
							}
							return new ThresholdPredicate(operator, doubleValue);
						}
					}
				}
				return null;
			}
			return null;
		}

		private ComparisonOperatorParser() {
		}

		public ComparisonOperatorParser(DefaultConstructorMarker marker) {
			this();
		}
	}

	public final Function2<Double, Double, Boolean> getPredicate() {
		return this.predicate;
	}

	public final String getSymbol() {
		return this.symbol;
	}

	public final int getResId() {
		return this.resId;
	}

	/**
	 * The predicate's parameter types are narrowed by an unchecked cast, so getPredicate can hand
	 * out a plain Function2<Double, Double, Boolean>.
	 */
	private ComparisonOperator(int resId, String symbol, Function2<? super Double, ? super Double, Boolean> function) {
		this.resId = resId;
		this.symbol = symbol;
		this.predicate = (Function2<Double, Double, Boolean>) function;
	}
}
