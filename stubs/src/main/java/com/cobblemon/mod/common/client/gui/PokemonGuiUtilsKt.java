/*
 * Stand-in for Cobblemon's GUI model drawing, part of the stand-in host in stubs/; not the
 * project's code. Drawing a profile model draws nothing: it records the call, with its species,
 * pose matrix, scale, aspects and colour, in DRAWN for a run to read.
 */
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    /** One recorded drawProfilePokemon call. */
    public record ProfileDraw(
            class_2960 species,
            Matrix4f pose,
            Quaternionf rotation,
            PoseType poseType,
            FloatingState state,
            Set<String> aspects,
            float partialTicks,
            float scale,
            ProfileTransformType transformType,
            float red,
            float green,
            float blue,
            float alpha) {
    }

    /** Every drawProfilePokemon call so far, in order. */
    public static final List<ProfileDraw> DRAWN = Collections.synchronizedList(new ArrayList<>());

    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(
            class_2960 species,
            class_4587 matrixStack,
            Quaternionf rotation,
            PoseType poseType,
            FloatingState state,
            float partialTicks,
            float scale,
            ProfileTransformType transformType,
            boolean applyProfileTransform,
            boolean applyBaseScale,
            float red,
            float green,
            float blue,
            float alpha,
            float headYaw,
            float headPitch,
            int light) {
        DRAWN.add(new ProfileDraw(
                species,
                new Matrix4f(matrixStack.method_23760().method_23761()),
                new Quaternionf(rotation),
                poseType,
                state,
                state == null ? Set.of() : state.getCurrentAspects(),
                partialTicks,
                scale,
                transformType,
                red,
                green,
                blue,
                alpha));
    }
}
