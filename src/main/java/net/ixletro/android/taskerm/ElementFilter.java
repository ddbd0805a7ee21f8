/*
 * Base for the optional filters attached to scene element events, with factories that build a
 * default filter for an event type or rebuild one from packed data.
 */
package net.ixletro.android.taskerm;

public abstract class ElementFilter {
    // must be able to create default instance
    // if eventType supported
    public static ElementFilter createFilter(SceneElement.EventType eventType) {
        // Stroke gets a StrokeFilter, LinkClick and Key share LinkClickFilter, and other types get
        // null.
        switch (eventType) {
            case Stroke:
                return new StrokeFilter();
            case LinkClick:
            case Key:
                return new LinkClickFilter();
            default:
                return null;
        }
    }

    public static boolean isSupported(SceneElement.EventType eventType) {
        return createFilter(eventType) != null;
    }

    /**
     * Chooses the subclass by the packed type name; an unknown name is logged and null is
     * returned, so callers must handle null.
     */
    public static ElementFilter fromPacked(PackedObject po) {
        ElementFilter eventFilter = null;

        String typeName = po.getTypeName();
        if (typeName.equals(LinkClickFilter.getTypeName())) {
            eventFilter = new LinkClickFilter(po);
        } else if (typeName.equals(StrokeFilter.getTypeName())) {
            eventFilter = new StrokeFilter(po);
        } else {
            Logger.logError("SEEF", "fromPackedObject: unknown event class");
        }

        return eventFilter;
    }

    public abstract PackedObject toPackedObject(int version);
    // return true if event should be forwarded to Actions
    public abstract boolean passesThrough();
}
