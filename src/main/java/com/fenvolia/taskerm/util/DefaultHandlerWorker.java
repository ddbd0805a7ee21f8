/*
 * HandlerWorker built without a message callback, which gives a plain Handler on its thread.
 */
package com.fenvolia.taskerm.util;

public final class DefaultHandlerWorker extends HandlerWorker<Object> {
    public DefaultHandlerWorker(String name) {
        super(name, null);
    }
}
