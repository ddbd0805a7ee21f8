/*
 * Matches text against a pattern in one of three modes: case-insensitive substring, ConditionEval
 * pattern match, or ConditionEval regex. For Contains the pattern is lowercased once here, so each
 * call lowercases only the candidate.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

public class FilterContext
{
	public enum MatchType { Contains, Matches, MatchesRegex };

	private MatchType matchType;
	private String pattern;

	public FilterContext(MatchType mt, String string)
	{
		matchType = mt;
		pattern = matchType == MatchType.Contains ? string.toLowerCase() : string;
	}
	public boolean matchesWith(Resources res, ContextMatch.MatchType mt)
	{
		return matchesText(ContextMatch.getLabel(res, mt));
	}

	public boolean matchesText(String s)
	{
		// Null text never matches in any mode.
		if (s != null)
		{
			switch (matchType)
			{
				case Contains:
					return s.toLowerCase().contains(pattern);
				case Matches:
					return ConditionEval.matchesPattern(pattern, s);
				case MatchesRegex:
					return ConditionEval.matchesRegex(pattern, s);
				default:
					Logger.logWarning("SQ", "match: unhandled match type " + matchType);
			}
		}
		return false;
	}

	public static String[] getMatchLabels(Resources res)
	{
		// The labels follow the MatchType declaration order, so a label's index equals its enum
		// ordinal.
		return ResourceStrings.getStrings(res, new int[]{R.string.ml_contains, R.string.ml_matches, R.string.ml_matches_regex });
	}
}
