/*
 * Non-null resource identifier naming a screen. It serves as a registry map key through record
 * equality, and toString prints just the identifier, as the error messages use.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;

import net.minecraft.class_2960;

public record GuiScreenKey(class_2960 id) {

    public GuiScreenKey {
        Objects.requireNonNull(id, "id");
    }

    public static GuiScreenKey of(String namespace, String path) {
        return new GuiScreenKey(class_2960.method_60655(namespace, path));
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
