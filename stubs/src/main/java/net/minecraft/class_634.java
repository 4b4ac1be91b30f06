/*
 * Stand-in for Minecraft's client play network handler, part of the stand-in host in stubs/; not
 * the project's code. It keeps the player list entries by player id.
 */
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class class_634 {
    private final Map<UUID, class_640> playerList = new ConcurrentHashMap<>();

    /** Host side: adds a player to the list. */
    public void addPlayer(class_640 entry) {
        playerList.put(entry.profile().getId(), entry);
    }

    public class_640 method_2871(UUID playerId) {
        return playerList.get(playerId);
    }
}
