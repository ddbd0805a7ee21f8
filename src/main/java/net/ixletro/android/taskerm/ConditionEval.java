/*
 * Decides whether a condition holds by comparing a variable's value with a test value under one of
 * the ConditionOp operators. conditionsMatch dispatches on the operator. Set and NotSet read the
 * value as a boolean, and the string operators compare directly or go through matchPattern or
 * findRegex. The numeric operators first apply empty-value rules, then evaluate both sides as
 * arithmetic expressions through evalExpression, which rounds to three places. matchPattern turns
 * the '*'/'+' wildcard syntax into one regular expression per '/'-separated alternative. Errors
 * are logged rather than thrown: conditionsMatch returns false and evalExpression returns null.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ConditionEval {
    private static final String LC = "Expr";

    /**
     * Operators for conditionsMatch; isNumericOp lists the numeric ones and isUnaryOp the ones
     * that ignore the test value.
     */
    public enum ConditionOp {
        EqualsString, NotEqualsString,
        Matches, NotMatches, MatchesRegex, NotMatchesRegex, // note two different regex styles
        LessThan, MoreThan, Equals, NotEquals, // numeric
        Even, Odd, // unary numeric (even/odd of lhs, ignore rhs)
        Set, NotSet // unary (lhs parsed as boolean, ignore rhs)
    }

    /**
     * Every operator outside isUnaryOp's four counts as binary.
     */
    public static boolean isBinaryOp(ConditionOp op) {
        return !isUnaryOp(op);
    }

    public static boolean isUnaryOp(ConditionOp op) {
        return (op == ConditionOp.Even) ||
                (op == ConditionOp.Odd) ||
                (op == ConditionOp.Set) ||
                (op == ConditionOp.NotSet);
    }

    /**
     * Set and NotSet are unary but not numeric, and the string and pattern operators are neither;
     * for all of them the switch leaves isNum false.
     */
    public static boolean isNumericOp(ConditionOp op) {
        boolean isNum = false;
        switch (op) {
            case Equals:
            case NotEquals:
            case MoreThan:
            case LessThan:
            case Even:
            case Odd:
                isNum = true;
                break;
        }
        return isNum;
    }

    // appends "/on" or "/off" when the value is the localised word for on or off
    public static String addStateSuffix(Resources r, String suffix) {
        final String ON_SUFF = "/on";
        final String OFF_SUFF = "/off";
        if (!TextUtils.isEmpty(suffix)) {
            // A value already equal to "on" is left alone, so the suffix is added only when the
            // localised word differs; e.g. if word_on were "marche", "marche" becomes "marche/on",
            // a two-alternative pattern matching either word. Only an exact match is widened, so
            // "*marche*" stays as it is.
            if (!suffix.equals("on") && suffix.equals(ResourceStrings.lookupString(r, R.string.word_on, new Object[0]))) {
                suffix += ON_SUFF;
            } else if (!suffix.equals("off") && suffix.equals(ResourceStrings.lookupString(r, R.string.word_off, new Object[0]))) {
                suffix += OFF_SUFF;
            }
        }
        return suffix;
    }

    // value is the variable's value (lhs), match is the test value (rhs)
    public static boolean conditionsMatch(Resources r, boolean bDebugOn, ConditionOp op,
                                         String value, String match) {
        // Any exception inside, such as a null test value reaching rhs.equals, is caught at the
        // bottom and the method returns false.
        try {
            if (op == ConditionOp.Set) {
                // Boolean(String) is true only for "true" in any letter case; null, empty or "1"
                // give false, and NotSet inverts that.
                return new Boolean(value);
            } else if (op == ConditionOp.NotSet) {
                return !new Boolean(value);
            }

            final boolean isUnary = isUnaryOp(op);
            // For Even and Odd the test value is discarded and rhs becomes null; only lhs is
            // checked below.
            String rhs = isUnary ? null : match;
            String lhs = value;

            if (op == ConditionOp.EqualsString) {
                return rhs.equals(lhs);
            } else if (op == ConditionOp.NotEqualsString) {
                return !rhs.equals(lhs);
            } else if (op == ConditionOp.Matches) {
                // Matches applies matchPattern's wildcard syntax to the whole value, with the
                // localised on/off word widened by addStateSuffix; MatchesRegex below accepts the
                // regex anywhere in the value.
                return matchesPattern(addStateSuffix(r, rhs), lhs);
            } else if (op == ConditionOp.NotMatches) {
                return !matchesPattern(addStateSuffix(r, rhs), lhs);
            } else if (op == ConditionOp.MatchesRegex) {
                return matchesRegex(rhs, lhs);
            } else if (op == ConditionOp.NotMatchesRegex) {
                return !matchesRegex(rhs, lhs);
            }

            final boolean lhsNil = TextUtils.isEmpty(lhs);
            final boolean rhsNil = TextUtils.isEmpty(rhs);

            final boolean lhsRhsMatchEmpty = lhsNil && rhsNil;
            // True when exactly one side is empty.
            final boolean oneIsEmpty = (lhsNil || rhsNil) && !lhsRhsMatchEmpty;

            if (op == ConditionOp.Even || op == ConditionOp.Odd) {
                if (lhsNil) return false; // variable must be set to be even or odd
            } else if (op == ConditionOp.LessThan || op == ConditionOp.MoreThan) {
                if (lhsNil || rhsNil) return false; // variable must be set to be less or more
            } else if (op == ConditionOp.Equals) {
                // Two empty sides count as equal without evaluating anything; with only one side
                // empty the evaluator is skipped and Equals is false.
                if (lhsRhsMatchEmpty) return true;
                if (oneIsEmpty) return false;
            } else if (op == ConditionOp.NotEquals) {
                if (lhsRhsMatchEmpty) return false;
                if (oneIsEmpty) return true;
            }

            // compare numerically

            final String lc = "cm/lhs/" + value + "/rhs/" + match;

            // Both sides are rounded to three places, so 0.1234 and 0.1231 both become 0.123 and
            // compare equal under Equals.
            final Double valueDouble = evalExpression(value, bDebugOn, lc);
            // An unparsable left side falls through to the final return false, for unary and
            // binary operators alike.
            if (valueDouble == null) {
                Logger.logConditional(LC, bDebugOn, "math eval: bad LHS expression: " + value);
            } else if (isUnary) {
                // ignore rhs
                if (op == ConditionOp.Even) {
                    // The remainder keeps fractions, so 4 is Even, 3 is Odd, and 2.5 is Odd
                    // because 2.5 % 2.0 is 0.5.
                    return valueDouble % 2.0 == 0.0;
                } else if (op == ConditionOp.Odd) {
                    return valueDouble % 2.0 != 0.0;
                } else {
                    Logger.error(LC, "bad unary operator: " + op);
                }
            } else {
                final Double matchDouble = evalExpression(match, bDebugOn, lc);
                if (matchDouble == null) {
                    Logger.error(LC, "math eval: bad RHS expression: " + match);
                } else {
                    final double a = valueDouble;
                    final double b = matchDouble;
                    switch (op) {
                        case Equals:
                            return a == b;
                        case NotEquals:
                            return a != b;
                        case MoreThan:
                            return a > b;
                        case LessThan:
                            return a < b;
                        default:
                            Logger.error(LC, "conditionsMatch: unexpected operator: " + op);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logConditional(LC, bDebugOn, "conditionsMatch: op: " + op + " lhs " + value + " rhs " + match + ": " + e.toString());
        }
        return false;
    }

    /**
     * An empty pattern accepts any target, including null; otherwise s is the pattern and m the
     * target.
     */
    public static boolean matchesEmptyOrPattern (String s, String m) {
        return TextUtils.isEmpty(s) || matchesPattern(s, m);
    }

    /**
     * Unlike matchesPattern, this needs only a match somewhere in data, so "b" matches "abc".
     */
    public static boolean matchesRegex(String regexPattern, String data) {
        return findRegex(regexPattern, data).matched;
    }

    /**
     * Outcome of a search; start and end stay -1 unless a find located the match, and end is
     * exclusive as in Matcher.end.
     */
    public static class RegexMatch {
        boolean matched = false;
        int start = -1;
        int end = -1;
    }

    /**
     * Find a regular expression in a string and return the position of the match.
     *
     * @param regexPattern The pattern in regular expression form.
     * @param data The string in which to search for the pattern.
     *
     * @return The result of the search. If "matched" is true it found a match.
     */
    public static RegexMatch findRegex(String regexPattern, String data) {
        RegexMatch result = new RegexMatch();

        // An empty pattern, null data or a bad pattern each log a warning and return the default
        // unmatched result.
        if (TextUtils.isEmpty(regexPattern)) {
            Logger.warn("Expr", "regexMatch: null or empty pattern with target " + data);
        } else if (data == null) {
            Logger.warn("Expr", "regexMatch: pattern " + regexPattern + " with null match target");
        } else {
            try {
                Pattern pattern = Pattern.compile(regexPattern);
                Matcher matcher = pattern.matcher(data);
                if(matcher.find()) {
                    result.matched = true;
                    result.start = matcher.start();
                    result.end = matcher.end();
                }
            } catch (PatternSyntaxException e) {
                Logger.warn("Expr", "regexMatch: bad pattern: " + regexPattern);
            }
        }
        return result;
    }

    /**
     * Match a pattern against an entire target. The pattern may hold several alternatives
     * separated by '/'. In each, '*' stands for zero or more characters and '+' for one or more;
     * everything else is literal. An alternative without uppercase letters is matched
     * case-insensitively. A leading '!' negates the result, and a "~R" or "!~R" prefix makes
     * the rest a regular expression.
     *
     * @param pattern Pattern to match
     * @param match Entire match target
     *
     * @return Whether pattern matches entire match target.
     */
    public static boolean matchesPattern(String pattern, String match) {
        return matchPattern(pattern, match, false).matched;
    }

    /**
     * Match a pattern against a target string, see {@link #matchesPattern(String, String)}.
     *
     * @param pattern The pattern to match.
     * @param match A target string to search.
     * @param find If true, search for the pattern anywhere in the target and record the match
     *             position; otherwise the whole target must match.
     *
     * @return A RegexMatch object containing the results of the search.
     */
    public static RegexMatch matchPattern(final String pattern, String match, boolean find) {
        RegexMatch result = new RegexMatch();
        boolean negate = false;

        if (TextUtils.isEmpty(pattern)) {
            Logger.warn("Expr", "null or empty pattern with target " + match);
        } else if (match == null) {
            Logger.warn("Expr", "pattern " + pattern + " with null match target");
        } else {
            String localPattern = pattern;
            // Check if the pattern indicates that this is a regex pattern
            if (pattern.startsWith("~R")) {
                result.matched = matchesRegex(pattern.substring("~R".length()), match);
                return result;
            } else if (pattern.startsWith("!~R")) {
                result.matched = !matchesRegex(pattern.substring("!~R".length()), match);
                return result;
            } else if (pattern.charAt(0) == '!') {
                localPattern = pattern.substring(1);
                negate = true;
            }

            // Outer slashes are trimmed so they produce no empty alternatives; "/a/b/" yields "a"
            // and "b".
            final String slash = "/";
            while (localPattern.startsWith(slash)) localPattern = localPattern.substring(slash.length());
            while (localPattern.endsWith(slash)) localPattern = localPattern.substring(0, localPattern.length()-slash.length());

            String[] patternSet = localPattern.split(slash);
            for (int patternIndex = 0; patternIndex < patternSet.length; patternIndex++) {
                String pat = patternSet[patternIndex];
                boolean ignoreCase = pat.toLowerCase().equals(pat);

                // Literal pieces between wildcards; e.g. "*foo+bar" splits into "", "foo" and
                // "bar", while segCharsList records '*' and '+' in order. String.split drops
                // trailing empty pieces, so "foo*" yields just "foo".
                String[] patternParts = pat.split("[\\*\\+]");

                List<Integer> segCharsList = new ArrayList<>();
                for (int i = 0; i < pat.length(); i++) {
                    int c = pat.codePointAt(i);
                    if ((c == '*') || (c == '+')) segCharsList.add(c);
                }

                boolean bIndefinitePrefix = pat.startsWith("*");
                boolean bPlusPrefix = pat.startsWith("+");

                if (bIndefinitePrefix || bPlusPrefix) pat = pat.substring(1);

                // The suffix test runs on the prefix-stripped pat, so a lone "*" counts only as a
                // prefix.
                boolean bIndefiniteSuffix = pat.endsWith("*");
                boolean bPlusSuffix = pat.endsWith("+");

                if (bIndefiniteSuffix || bPlusSuffix) pat = pat.substring(0, pat.length()-1);

                String regexPattern = "";

                int patternCount = 0;

                // A separator goes before each piece that follows the first non-empty one, chosen
                // from segCharsList at segIndex-1. Tracing "*foo+bar": "" adds nothing, "foo" adds
                // \Qfoo\E, "bar" adds .+ then \Qbar\E, and the prefix step gives
                // .*\Qfoo\E.+\Qbar\E.
                for (int segIndex = 0; segIndex < patternParts.length; segIndex++) {
                    if (patternCount > 0) {
                        if (segCharsList.get(segIndex-1) == '*')
                            regexPattern += ".*";
                        else
                            regexPattern += ".+";
                    }

                    if (patternParts[segIndex].length() > 0) {
                        // Pattern.quote keeps regex characters literal, so "a.b" matches only a
                        // real dot.
                        regexPattern += Pattern.quote(patternParts[segIndex]);
                        patternCount++;
                    }
                }

                if (bIndefinitePrefix)
                    regexPattern = ".*" + regexPattern;
                else if (bPlusPrefix)
                    regexPattern = ".+" + regexPattern;

                if (bIndefiniteSuffix)
                    regexPattern += ".*";
                else if (bPlusSuffix)
                    regexPattern += ".+";

                // DOTALL lets the wildcards span line breaks in multi-line values.
                final int options = ignoreCase
                        ? (Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
                        : Pattern.DOTALL;

                try {
                    Pattern p = Pattern.compile(regexPattern, options);
                    Matcher matcher = p.matcher(match);
                    // In find mode the loop does not stop, so a later alternative that also finds
                    // a match overwrites start and end; in whole-match mode the first matching
                    // alternative ends the loop.
                    if (find) {
                        if (matcher.find()) {
                            result.matched = true;
                            result.start = matcher.start();
                            result.end = matcher.end();
                        }
                    } else if (matcher.matches()) {
                        result.matched = true;
                        break;
                    }
                } catch (PatternSyntaxException e) {
                    // A bad alternative is logged and skipped, and the remaining alternatives are
                    // still tried.
                    Logger.error(LC, "bad regex syntax: " + pat);

                }
            }
        }

        // negate if needed
        if (negate)
            result.matched = !result.matched;

        return result;
    }


    public static final Double evalExpression(String expression, boolean bDebugOn, String lc) {
        // Three places is the precision used for condition comparisons.
        return evalExpressionRounded(expression, bDebugOn, lc, 3);
    }

    public static final Double evalExpressionRounded(String expression, boolean bDebugOn, String lc, int nRoundingPlaces) {
        // spaces not allowed by the expression parser
        Double value = null;

        try {
            // Any exception, including a NullPointerException from a null expression, becomes a
            // null result.
            value = new MathEvaluator().evaluate(expression.replaceAll("\\s", ""));
        } catch (Exception e) {
            Logger.logConditional(LC, bDebugOn, "mathEval: " + expression + ": " + lc + ": " + e.getMessage());
            value = null;
        }

        if (value != null) {
            // Infinite and NaN results become null, so conditionsMatch treats them as unparsable
            // and returns false.
            if (value.isInfinite()) {
                Logger.logConditional(LC, bDebugOn, "mathEval: " + expression + ": infinite result");
                value = null;
            }
            else if (value.isNaN()) {
                Logger.logConditional(LC, bDebugOn, "mathEval: " + expression + ": not-a-number result");
                value = null;
            }
            else {
                try {
                    value = roundTo(value, nRoundingPlaces);
                }
                catch (NumberFormatException e) {
                    Logger.logConditional(LC, bDebugOn, "mathEval: round: " + value + ": " + e.getMessage());
                    value = null;
                }
            }
        }

        return value;
    }

    public static final double roundTo(double value, int places) {
        // Rounding starts from the shortest decimal form printed by Double.toString, so 2.0005
        // rounds half up to 2.001 and 1.23456 to 1.235.
        BigDecimal bd = new BigDecimal(java.lang.Double.toString(value));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static boolean matchesUnquoted(String lhs, String rhs) {
        // On API 17 and later, one pair of surrounding double quotes is stripped from rhs, so
        // "\"abc\"" is matched as abc; a bare "\"\"" is too short and is kept.
        if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (rhs != null) {
                if (rhs.length() > 2 && rhs.startsWith("\"") && rhs.endsWith("\""))
                    rhs = rhs.substring(1, rhs.length() - 1);
            }
        }
        // lhs is passed as the pattern and rhs as the target.
        return matchesPattern(lhs, rhs);
    }
}
