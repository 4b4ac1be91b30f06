/*
 * Stand-in for Cobblemon's type icon widget, part of the stand-in host in stubs/; not the
 * project's code. Rendering draws nothing: it records the icon in RENDERED for a run to read.
 */
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_332;

public class TypeIcon {
    /** Every icon rendered so far, in order. */
    public static final List<TypeIcon> RENDERED = Collections.synchronizedList(new ArrayList<>());

    public final float x;
    public final float y;
    public final ElementalType type;
    public final ElementalType secondaryType;
    public final boolean centeredX;
    public final boolean small;
    public final float secondaryOffset;
    public final float doubleCenteredOffset;
    public final float opacity;

    public TypeIcon(
            float x,
            float y,
            ElementalType type,
            ElementalType secondaryType,
            boolean centeredX,
            boolean small,
            float secondaryOffset,
            float doubleCenteredOffset,
            float opacity) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.secondaryType = secondaryType;
        this.centeredX = centeredX;
        this.small = small;
        this.secondaryOffset = secondaryOffset;
        this.doubleCenteredOffset = doubleCenteredOffset;
        this.opacity = opacity;
    }

    public void render(class_332 graphics) {
        RENDERED.add(this);
    }
}
