/*
 * Holds the watchers for one path and owns one Android FileObserver on that path. Adding a watcher
 * starts the observer, and removing with a reason stops it once the list is empty. The inner
 * observer receives every event kind and passes each event to the watchers whose flags share a bit
 * with it. This happens under the registry lock, which BaseFileWatcher also takes while it changes
 * lists.
 */
package com.fenvolia.taskerm.util;

import android.os.FileObserver;

import java.util.ArrayList;

final class PathObserverList extends ArrayList {
    private final EventObserver observer;
    private final String path;

    public final String getPath() {
        return this.path;
    }

    @Override
    public boolean add(Object element) {
        // ArrayList's add is routed through addObserver, so direct adds also log and start the
        // observer.
        return this.addObserver((BaseFileWatcher) element);
    }

    public int count() {
        return super.size();
    }

    /**
     * Unlike the two-argument form, this and remove(Object) neither log nor stop the observer when
     * the list becomes empty.
     */
    public boolean removeObserver(BaseFileWatcher element) {
        return super.remove(element);
    }

    public boolean containsObserver(BaseFileWatcher element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {
        // Objects that are not watchers can never be members, so they give false or -1 without a
        // search.
        return element instanceof BaseFileWatcher ? this.containsObserver((BaseFileWatcher) element) : false;
    }

    public int indexOfObserver(BaseFileWatcher element) {
        return super.indexOf(element);
    }

    public int lastIndexOfObserver(BaseFileWatcher element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof BaseFileWatcher ? this.indexOfObserver((BaseFileWatcher) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof BaseFileWatcher ? this.lastIndexOfObserver((BaseFileWatcher) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return element instanceof BaseFileWatcher ? this.removeObserver((BaseFileWatcher) element) : false;
    }

    @Override
    public final int size() {
        return this.count();
    }

    public boolean addObserver(BaseFileWatcher element) {
        // ArrayList allows duplicates, so adding the same watcher twice stores it twice and needs
        // two removals.
        boolean result = super.add(element);
        ObserverRegistry.log("Adding " + element + " to " + this.path, (Throwable) null);
        // Called on every add, not only the first one for this path.
        this.observer.startWatching();
        return result;
    }

    public final boolean removeObserver(BaseFileWatcher element, String reason) {
        // Removes only the first occurrence, matched by identity because BaseFileWatcher does not
        // override equals.
        boolean result = super.remove(element);
        ObserverRegistry.log("Removing " + element + " from " + this.path + " because " + reason, (Throwable) null);
        if (this.isEmpty()) {
            ObserverRegistry.log("No observers present. Stop watching " + this.path, (Throwable) null);
            this.observer.stopWatching();
        }

        return result;
    }

    public PathObserverList(String path) {
        super();
        this.path = path;
        // 4095 sets the low twelve bits, so the native observer sees every event kind and the
        // filtering happens per watcher.
        this.observer = new EventObserver(this.path, 4095);
    }

    private final class EventObserver extends FileObserver {
        @Override
        public void onEvent(int event, String fileName) {
            // Delivery runs on the FileObserver's own thread; holding the registry lock keeps
            // BaseFileWatcher from changing this list during the loop.
            synchronized (ObserverRegistry.getObservers()) {

                for (Object item : PathObserverList.this) {
                    BaseFileWatcher watcher = (BaseFileWatcher) item;
                    // For example, a watcher with flags 8 receives event 8, but for a create event
                    // 8 & 256 = 0, so it is skipped.
                    if ((watcher.getFlags() & event) != 0) {
                        ObserverRegistry.log("Delivering " + event + " to " + watcher + " (observer path " + PathObserverList.this.getPath() + ")", (Throwable) null);

                        // Each watcher's failure is caught and logged, so the remaining watchers
                        // still get the event.
                        try {
                            watcher.onEvent(event, fileName);
                        } catch (Throwable e) {
                            ObserverRegistry.logError("Error delivering " + event + " to " + watcher + " on path " + fileName + " (observer path " + PathObserverList.this.getPath() + ")", e);
                        }
                    }
                }
            }

        }

        EventObserver(String path, int mask) {
            super(path, mask);
        }
    }
}
