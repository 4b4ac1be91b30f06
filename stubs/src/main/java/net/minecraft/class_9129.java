/*
 * Stand-in for Minecraft's registry-aware packet buffer, part of the stand-in host in stubs/; not
 * the project's code. Payloads pass as objects here, so the buffer is a queue of values.
 */
package net.minecraft;

import java.util.ArrayDeque;

public final class class_9129 {
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public void write(Object value) {
        values.addLast(value);
    }

    public Object read() {
        return values.removeFirst();
    }
}
