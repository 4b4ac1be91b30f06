/*
 * Stand-in for Minecraft's player manager, part of the stand-in host in stubs/; not the project's
 * code.
 */
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3324 {
    private final Map<UUID, class_3222> players = new ConcurrentHashMap<>();

    /** Host side: adds or removes a joined player. */
    public void add(class_3222 player) {
        players.put(player.method_5667(), player);
    }

    public void remove(class_3222 player) {
        players.remove(player.method_5667());
    }

    public class_3222 method_14602(UUID id) {
        return players.get(id);
    }
}
