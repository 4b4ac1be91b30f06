/*
 * Stand-in for Minecraft's client world, part of the stand-in host in stubs/; not the project's
 * code. It keeps the players in it and answers the stand-in registry lookups.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    private final List<class_742> players = new CopyOnWriteArrayList<>();

    /** Host side: a player enters the world. */
    public void addPlayer(class_742 player) {
        players.add(player);
    }

    public List<class_742> method_18456() {
        return players;
    }

    public class_7225.class_7874 method_30349() {
        return class_7225.class_7874.STAND_IN;
    }
}
