/*
 * LazyHandlerWorker whose worker is built without a message callback.
 */
package com.fenvolia.taskerm.util;

public final class DefaultLazyHandlerWorker extends LazyHandlerWorker<Object> {
    public DefaultLazyHandlerWorker(String name) {
        super(name, null);
    }
}
