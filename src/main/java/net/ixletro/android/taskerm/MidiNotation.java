/*
 * Supplies the note and octave choice lists, and turns a note text such as "F#5" into a MIDI note
 * number using the same twelve names and eleven octaves.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

/**
 * The choices of MIDI Play's (156) note and octave arguments. Octaves run from -1 to 9 as in the
 * MIDI standard, so the MIDI note number is octaveIndex * 12 + noteIndex (C-1 is 0, G9 is 127).
 */
public class MidiNotation {

    private static final String[] NOTE_NAMES = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };

    private static final int LOWEST_OCTAVE = -1;
    private static final int OCTAVE_COUNT = 11;

    public static String[] getNoteNames(Resources r) {
        return NOTE_NAMES.clone();
    }

    public static String[] getOctaveNames(Resources r) {
        String[] names = new String[OCTAVE_COUNT];
        for (int i = 0; i < OCTAVE_COUNT; i++)
            names[i] = Integer.toString(LOWEST_OCTAVE + i);
        return names;
    }

    /**
     * The MIDI note number of a note name with an optional octave ("C4", "F#5", "a"), the octave
     * index given standing in for a missing one; -1 if it is no note.
     */
    public static int noteNumber(String note, int defaultOctaveIndex) {
        // Picks the longest name that prefixes the text, ignoring case, so "c#4" takes "C#" rather
        // than "C".
        int name = -1;
        for (int i = 0; i < NOTE_NAMES.length; i++)
            if (note.regionMatches(true, 0, NOTE_NAMES[i], 0, NOTE_NAMES[i].length())
                    && (name < 0 || NOTE_NAMES[i].length() > NOTE_NAMES[name].length())) name = i;
        if (name < 0) return -1;
        String octave = note.substring(NOTE_NAMES[name].length());
        int octaveIndex = defaultOctaveIndex;
        if (!octave.isEmpty()) {
            Integer o = AppUtil.parseIntOrNull(octave);
            if (o == null) return -1;
            // An octave text is shifted by LOWEST_OCTAVE: "4" becomes index 5, and "c#4" gives 5 *
            // 12 + 1 = 61.
            octaveIndex = o - LOWEST_OCTAVE;
        }
        int number = octaveIndex * 12 + name;
        // Octaves outside -1..9 and numbers past 127 give -1: "G9" is 127, and "G#9" would be 128.
        return octaveIndex < 0 || octaveIndex >= OCTAVE_COUNT || number > 127 ? -1 : number;
    }
}
