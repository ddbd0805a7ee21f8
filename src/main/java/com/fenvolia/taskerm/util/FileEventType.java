/*
 * Names six file event kinds using the bit values of Android's FileObserver, so they can be OR-ed
 * into a watcher's flags; for example, Create|Delete gives 768.
 */
package com.fenvolia.taskerm.util;

public enum FileEventType {
    Create(256),
    Delete(512),
    Modify(2),
    MovedFrom(64),
    MovedTo(128),
    ClosedWrite(8);

    private final int value;

    private FileEventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
