/*
 * Abstract watcher that registers itself in a process-wide map from path to PathObserverList, so
 * several watchers on one path share one native observer. startWatching and stopWatching both lock
 * that shared map while they create or drop the per-path list. Subclasses get events through
 * onEvent, and only for events that share a bit with their flags.
 */
package com.fenvolia.taskerm.util;

public abstract class BaseFileWatcher {

    private final int flags;
    private final String name;
    private final String path;

    /**
     * Bit mask that PathObserverList ANDs with each event; for example, flags 256|512 = 768
     * receive both create and delete events.
     */
    public final int getFlags() {
        return this.flags;
    }

    public abstract void onEvent(int event, String fileName);

    @Override
    public String toString() {
        return this.name + ": " + this.path + " - " + this.flags;
    }

    public BaseFileWatcher(String name, String path, int flags) {
        this.name = name;
        this.path = path;
        this.flags = flags;
    }

    public final void startWatching() {
        // The lock makes the lookup, create and put one step, so two watchers starting on the same
        // path cannot each create a list.
        synchronized (ObserverRegistry.getObservers()) {
            PathObserverList observerList = (PathObserverList) ObserverRegistry.getObservers().get(path);
            if (observerList == null) {
                observerList = new PathObserverList(path);
                ObserverRegistry.getObservers().put(path, observerList);
            }

            observerList.addObserver(this);
        }

    }

    public final void stopWatching(String reason) {
        synchronized (ObserverRegistry.getObservers()) {
            PathObserverList observerList = (PathObserverList) ObserverRegistry.getObservers().get(path);
            // A watcher that was never started has no list for its path and returns quietly.
            if (observerList == null) {
                return;
            }

            observerList.removeObserver(this, reason);
            // Dropping the empty list means the next startWatching on this path builds a fresh
            // list and a fresh observer.
            if (observerList.isEmpty()) {
                ObserverRegistry.getObservers().remove(path);
            }
        }

    }

    @Override
    protected final void finalize() {
        // If the object is garbage-collected, this removes it with "finalizing" as the logged
        // reason.
        this.stopWatching("finalizing");
    }

    public final void stopWatching() {
        stopWatching("stop watching");
    }
}
