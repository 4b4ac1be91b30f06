/*
 * Stand-in for Minecraft's data component types, part of the stand-in host in stubs/; not the
 * project's code: custom data (a compound) and lore (lines of text).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>(
            "minecraft:custom_data",
            data -> data.method_57461(),
            tag -> class_9279.method_57456(tag instanceof class_2487 compound ? compound : new class_2487())
    );
    public static final class_9331<class_9290> field_49632 = new class_9331<>(
            "minecraft:lore",
            lore -> {
                class_2499 list = new class_2499();
                lore.lines().forEach(line -> list.add(class_2519.method_23256(line.getString())));
                return list;
            },
            tag -> {
                List<class_2561> lines = new ArrayList<>();
                if (tag instanceof class_2499 list) {
                    list.forEach(line -> lines.add(class_2561.method_43470(line.method_10714())));
                }
                return new class_9290(lines);
            }
    );

    static final List<class_9331<?>> ALL = List.of(field_49628, field_49632);

    private class_9334() {
    }
}
