/*
 * Extends HelpArgTable with a separate bit-flag integer, passing a fixed 5 to the base
 * constructor, and reports whether masks 1, 2 and 4 are set.
 */
package net.ixletro.android.taskerm;

public class FlaggedMessage extends HelpArgTable {

    public int flags2;

    public FlaggedMessage(int resId, int msgId, int colour, int flags, String category, Object... args) {
        super(resId, msgId, colour, category, 5, args);
        flags2 = flags;
    }

    public boolean isFlag2Set() {
        return (flags2 & 2) != 0;
    }

    public boolean isFlag1Or2Set() {
        return isFlag2Set() || isFlag1Set();
    }

    public boolean isFlag1Set() {
        return (flags2 & 1) != 0;
    }

    public boolean isFlag4Set() {
        return (flags2 & 4) != 0;
    }
}
