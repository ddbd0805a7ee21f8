/*
 * Decides whether a swipe, given as x and y deltas, passes: it must be at least minLength long and
 * fall in the configured one of eight direction classes, or in any class for Any. Labels come from
 * two tables indexed by enum ordinal, and only non-default settings are packed.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

public class StrokeFilter extends ElementFilter implements Describable {
    public static enum StrokeDirection {
        Any,
        Up,
        Down,
        Left,
        Right,
        UpLeft,
        UpRight,
        DownLeft,
        DownRight
    }

    /**
     * Indexed by StrokeDirection ordinal together with secondaryLabelIds, where -1 means no second
     * word; UpLeft gives the up label, an ampersand and the left label.
     */
    private static final int[] directionLabelIds = {
        R.string.word_any,

        R.string.word_up,
        R.string.word_down,
        R.string.word_left,
        R.string.word_right,

        R.string.word_up,
        R.string.word_up,
        R.string.word_down,
        R.string.word_down
    };

    private static final int[] secondaryLabelIds = {
        -1,

        -1,
        -1,
        -1,
        -1,

        R.string.word_left,
        R.string.word_right,
        R.string.word_left,
        R.string.word_right
    };


    private static final int minLengthDefault = 100;

    private StrokeDirection direction;
    private int minLength;

    public static String[] getDirectionLabels(Resources res) {
        String[] labels = new String[StrokeDirection.values().length];

        for (int i = 0; i < labels.length; i++) {
            labels[i] = ResourceStrings.lookupString(res, directionLabelIds[i]);
            if (secondaryLabelIds[i] != -1) {
                labels[i] += " & " + ResourceStrings.lookupString(res, secondaryLabelIds[i]);
            }
        }

        return labels;
    }

    public StrokeFilter() {
        direction = StrokeDirection.Any;
        minLength = minLengthDefault;
    }

    /**
     * Missing keys restore the defaults; dir is read with valueOf, which throws for a name that is
     * not a StrokeDirection constant.
     */
    public StrokeFilter(PackedObject po) {
        direction = po.contains("dir") ? StrokeDirection.valueOf(po.getString("dir")) : StrokeDirection.Any;
        minLength = po.getInt("minLength", minLengthDefault);
    }

    public int getDirectionOrdinal() { return direction.ordinal(); }

    public int getMinLength() { return minLength; }
    /**
     * Length truncated to int, e.g. deltas 60 and 80 give 100.
     */
    public int getDistance(float dx1, float dy1) {
        return (int)Math.sqrt(dx1 * dx1 + dy1 * dy1);
    }

    // true if the stroke is long enough and goes in the filter's direction
    public boolean matches(float dx1, float dy1) {
        boolean match = false;

        int distance = getDistance(dx1, dy1);
        // With the default minimum of 100 that stroke just passes; shorter strokes fail before the
        // direction is checked.
        if (distance >= minLength) {
            StrokeDirection sd = getDirection(dx1, dy1);
            match = direction == StrokeDirection.Any || direction == sd;
        }

        return match;
    }

    /**
     * Vertical when |dy| is at least twice |dx|, horizontal when |dx| is at least twice |dy|,
     * diagonal otherwise; positive dy counts as up. (10, 30) is Up, (30, 20) is UpRight, and a
     * zero stroke is Up.
     */
    public StrokeDirection getDirection(float dx, float dy) {

        double dx1 = Math.abs(dx);
        double dy1 = Math.abs(dy);
        double ddx1 = dx1 * 2;
        double ddy1 = dy1 * 2;

        StrokeDirection sd = StrokeDirection.Any;

        if (dy1 >= ddx1) {
            sd = dy >= 0 ? StrokeDirection.Up : StrokeDirection.Down;
        } else if (dx1 >= ddy1) {
            sd = dx >= 0 ? StrokeDirection.Right : StrokeDirection.Left;
        } else if (dy1 <= ddx1 && dx1 <= ddy1) {
            if (dx >= 0) {
                sd = (dy >= 0) ? StrokeDirection.UpRight : StrokeDirection.DownRight;
            } else {
                sd = (dy <= 0) ? StrokeDirection.DownLeft : StrokeDirection.UpLeft;
            }
        }

        return sd;
    }

    public void setDirection(StrokeDirection dir) { direction = dir; }
    public void setMinLength(int dlen) { minLength = dlen; }

    @Override
    public boolean passesThrough() { return true; }

    /**
     * An absent dir reads back as Any and an absent minLength as 100, so a default filter packs no
     * fields.
     */
    @Override
    public PackedObject toPackedObject(int version) {
        PackedObject pobj = new PackedObject(getTypeName(), getPackVersion());

        if (direction != StrokeDirection.Any)
            pobj.putString("dir", direction.toString());
        if (minLength != minLengthDefault)
            pobj.putInt("minLength", minLength);

        return pobj;
    }

    public static String getTypeName() {
        return "StrokeFilter";
    }

    public static int getPackVersion() {
        return 1;
    }
}
