/*
 * Stand-in for Fabric's event, part of the stand-in host in stubs/; not the project's code. It
 * keeps its listeners in order; the host calls them when it fires the event.
 */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls each listener in the order registered. */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
