/*
 * Non-null resource location pointing at a sprite; of builds it from a namespace and a path.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;

import net.minecraft.class_2960;

public record GuiSpriteRef(class_2960 location) {

    public GuiSpriteRef {
        Objects.requireNonNull(location, "location");
    }

    public static GuiSpriteRef of(String namespace, String path) {
        return new GuiSpriteRef(class_2960.method_60655(namespace, path));
    }
}
