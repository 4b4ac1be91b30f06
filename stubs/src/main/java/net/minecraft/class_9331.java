/*
 * Stand-in for Minecraft's data component type, part of the stand-in host in stubs/; not the
 * project's code. Each type knows how to turn its value into a tag and back.
 */
package net.minecraft;

import java.util.function.Function;

public record class_9331<T>(String id, Function<T, class_2520> encoder, Function<class_2520, T> decoder) {
}
