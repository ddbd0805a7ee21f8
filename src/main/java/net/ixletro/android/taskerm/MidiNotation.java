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
}
