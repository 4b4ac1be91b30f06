/*
 * Stand-in for Minecraft's lore component, part of the stand-in host in stubs/; not the project's
 * code.
 */
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> lines) {
    public class_9290 {
        lines = List.copyOf(lines);
    }
}
