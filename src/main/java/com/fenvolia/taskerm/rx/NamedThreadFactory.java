/*
 * Creates plain threads named from a fixed prefix plus a counter owned by this factory.
 */
package com.fenvolia.taskerm.rx;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private AtomicInteger threadCounter;

    public NamedThreadFactory(String name) {
        namePrefix = name;
        threadCounter = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet names the first thread "<prefix>-1", then "<prefix>-2"; the atomic
        // counter keeps names distinct under concurrent requests.
        return new Thread(runnable, namePrefix + "-" + this.threadCounter.incrementAndGet());
    }
}
