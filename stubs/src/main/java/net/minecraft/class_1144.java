/*
 * Stand-in for Minecraft's sound manager, part of the stand-in host in stubs/; not the project's
 * code. Nothing is heard: it records the names of the sounds it was asked to play, in order.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<String> played = new ArrayList<>();

    public void play(String sound) {
        played.add(sound);
    }
}
