package net.ixletro.android.taskerm;

import java.util.LinkedList;
import java.util.List;

/**
 * Converts text into Morse element codes 0–4. The codes index timingUnits and symbolNames, so
 * those two arrays must stay in the same order.
 */
public class MorseCode {

    /*
     * Number of time units per element. In morse code, a dash is three dots.
     */
    private static final int timingUnits[] = {1, 3, 1, 3, 7};

    /**
     * Same order as timingUnits: 0 dot, 1 dash, 2 intra-space, 3 letter-space, 4 word-space.
     */
    private static final String symbolNames[] = {
        "dot", "dash", "intra-space", "letter-space", "word-space"
    };

    /*
     * Table of morse code symbol encodings. Each entry is an int array whose
     * first value is the character code of the symbol, and the
     * subsequent numbers indicate whether it's a dot or a dash (0 = dot, 1 =
     * dash).
     */
    private static final int[][] symbolPatterns = new int[][]{
                new int[]{'a', 0, 1},
                new int[]{'b', 1, 0, 0, 0},
                new int[]{'c', 1, 0, 1, 0},
                new int[]{'d', 1, 0, 0},
                new int[]{'e', 0},
                new int[]{'f', 0, 0, 1, 0},
                new int[]{'g', 1, 1, 0},
                new int[]{'h', 0, 0, 0, 0},
                new int[]{'i', 0, 0},
                new int[]{'j', 0, 1, 1, 1},
                new int[]{'k', 1, 0, 1},
                new int[]{'l', 0, 1, 0, 0},
                new int[]{'m', 1, 1},
                new int[]{'n', 1, 0},
                new int[]{'o', 1, 1, 1},
                new int[]{'p', 0, 1, 1, 0},
                new int[]{'q', 1, 1, 0, 1},
                new int[]{'r', 0, 1, 0},
                new int[]{'s', 0, 0, 0},
                new int[]{'t', 1},
                new int[]{'u', 0, 0, 1},
                new int[]{'v', 0, 0, 0, 1},
                new int[]{'w', 0, 1, 1},
                new int[]{'x', 1, 0, 0, 1},
                new int[]{'y', 1, 0, 1, 1},
                new int[]{'z', 1, 1, 0, 0},
                new int[]{'1', 0, 1, 1, 1, 1},
                new int[]{'2', 0, 0, 1, 1, 1},
                new int[]{'3', 0, 0, 0, 1, 1},
                new int[]{'4', 0, 0, 0, 0, 1},
                new int[]{'5', 0, 0, 0, 0, 0},
                new int[]{'6', 1, 0, 0, 0, 0},
                new int[]{'7', 1, 1, 0, 0, 0},
                new int[]{'8', 1, 1, 1, 0, 0},
                new int[]{'9', 1, 1, 1, 1, 0},
                new int[]{'0', 1, 1, 1, 1, 1},
                new int[]{'ä', 0, 1, 0, 1},
                new int[]{'æ', 0, 1, 0, 1},
                new int[]{'ą', 0, 1, 0, 1},
                new int[]{'à', 0, 1, 1, 0, 1},
                new int[]{'å', 0, 1, 1, 0, 1},
                new int[]{'ç', 1, 0, 1, 0, 0},
                new int[]{'ĉ', 1, 0, 1, 0, 0},
                new int[]{'ć', 1, 0, 1, 0, 0},
                new int[]{'š', 1, 1, 1, 1},
                new int[]{'ð', 0, 0, 1, 1, 0},
                new int[]{'ś', 0, 0, 0, 1, 0, 0, 0},
                new int[]{'è', 0, 1, 0, 0, 1},
                new int[]{'ł', 0, 1, 0, 0, 1},
                new int[]{'é', 0, 0, 1, 0, 0},
                new int[]{'đ', 0, 0, 1, 0, 0},
                new int[]{'ę', 0, 0, 1, 0, 0},
                new int[]{'ĝ', 1, 1, 0, 1, 0},
                new int[]{'ĥ', 1, 1, 1, 1},
                new int[]{'ĵ', 0, 1, 1, 1, 0},
                new int[]{'ź', 1, 1, 0, 0, 1, 0},
                new int[]{'ñ', 1, 1, 0, 1, 1},
                new int[]{'ń', 1, 1, 0, 1, 1},
                new int[]{'ö', 1, 1, 1, 0},
                new int[]{'ø', 1, 1, 1, 0},
                new int[]{'ó', 1, 1, 1, 0},
                new int[]{'ŝ', 0, 0, 0, 1, 0},
                new int[]{'þ', 0, 1, 1, 0, 0},
                new int[]{'ü', 0, 0, 1, 1},
                new int[]{'ŭ', 0, 0, 1, 1},
                new int[]{'ż', 1, 1, 0, 0, 1}
            };

    /*
     * Find the table index of the Morse code symbol for a letter, or -1.
     */
    private static int indexOfSymbol(char c) {
        // The first match wins. Each character key appears once, though several keys share the
        // same pattern.
        for (int i = 0; i < symbolPatterns.length; i++) {
            if (symbolPatterns[i][0] == c) {
                return i;
            }
        }

        return -1;
    }

    /*
     * How long an element should last, in milliseconds.
     *
     * @param element Index into the dot-dash-space array. Dot would be 0, dash
     * 1, etc.
     */
    public static int elementDuration(int element, int speed) {
		// give some thought to the inverted relationship!
        return (timingUnits[element] * ((int) (300.0f - 0.9f * speed / 100.0f * 300.0f)));
    }

    /**
     * Null text throws. Empty text, or text with no known characters, gives an empty list. No
     * space is added before the first symbol or after the last.
     */
    public static List<Integer> toMorseElements(String text) {
        List<Integer> morseElements = new LinkedList<Integer>();

		// Any run of unknown characters (space, punctuation) between two symbols becomes a single
		// word-space. For example, "a b" and "a,,b" both give 0,2,1,4,1,2,0,2,0,2,0, while "ab"
		// gives 0,2,1,3,1,2,0,2,0,2,0.
		boolean lastWasSymbol = false, lastWasLetter = false;

		for (int i = 0; i < text.length(); i++) {
			// The table only holds lower-case keys, so upper-case input must be folded first.
			char c = Character.toLowerCase(text.charAt(i));
			int symbolIndex = indexOfSymbol(c);

			if (symbolIndex >= 0) {
				// put letter break before letter
				if (lastWasSymbol)
					morseElements.add(lastWasLetter ? 3 : 4);
				int[] pattern = symbolPatterns[symbolIndex];
				// Starts at 1 because index 0 holds the character key, not an element.
				for (int j = 1; j < pattern.length; j++) {
					morseElements.add(pattern[j]);
					// Intra-space goes only between elements, never after the last one. The
					// letter-space or word-space is added before the next symbol instead.
					if (j < pattern.length - 1)
						morseElements.add(2);
				}

				lastWasSymbol = true;
				lastWasLetter = true;
			} else {
				// lastWasSymbol stays true, so the next known character gets a word-space rather
				// than nothing.
				lastWasLetter = false;
			}
		}

        return morseElements;
    }
}
