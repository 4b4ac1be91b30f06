/*
 * Names a species by a class_2960 id with aspect strings and a base scale. A null id throws,
 * aspects become an unmodifiable copy, and a zero or negative scale becomes 1.0.
 */
package br.com.veltato.guiapi.document;

import java.util.Set;

import net.minecraft.class_2960;

public record GuiCobblemonPortrait(
        class_2960 speciesId,
        Set<String> aspects,
        float baseScale
) {
    public GuiCobblemonPortrait {
        if (speciesId == null) {
            throw new IllegalArgumentException("speciesId cannot be null");
        }

        aspects = aspects == null ? Set.of() : Set.copyOf(aspects);
        baseScale = baseScale <= 0.0F ? 1.0F : baseScale;
    }
}
