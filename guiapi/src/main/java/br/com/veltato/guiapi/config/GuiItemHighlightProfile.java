/*
 * Holds the visual effects attached to a highlighted GUI item and repairs any configuration that
 * supplied them. Each Effect's normalize forces its enum-like strings, color, label text and
 * numbers into fixed allowed sets or ranges. The profile's normalize drops null entries and then
 * normalizes each remaining effect.
 */
package br.com.veltato.guiapi.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class GuiItemHighlightProfile {
    public List<Effect> effects = new ArrayList<>();

    public GuiItemHighlightProfile() {
    }

    public GuiItemHighlightProfile(List<Effect> effects) {
        // Copies the argument, so later changes to the caller's list do not reach this profile,
        // and the list stays mutable even when an immutable List.of is passed in.
        this.effects = effects == null ? new ArrayList<>() : new ArrayList<>(effects);
    }

    public List<Effect> getEffects() {
        // Returns an unmodifiable snapshot of the list, but the Effect objects inside are the same
        // instances, so changing their fields still changes this profile.
        return effects == null ? List.of() : List.copyOf(effects);
    }

    public void normalize() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        // Nulls are removed before the loop so every remaining effect can be normalized without a
        // null check.
        effects.removeIf(Objects::isNull);
        for (Effect effect : effects) {
            effect.normalize();
        }
    }

    public static final class Effect {
        public String type = "star";
        public String color = "#ffffff";
        public String position = "top_left";
        public String animation = "none";
        public String text = "!";
        public float intensity = 1.0F;
        public float speed = 1.0F;
        public int width = 1;

        public Effect() {
        }

        public Effect(String type, String color, String position, String animation, String text,
                float intensity, float speed, int width) {
            this.type = type;
            this.color = color;
            this.position = position;
            this.animation = animation;
            this.text = text;
            this.intensity = intensity;
            this.speed = speed;
            this.width = width;
            // Constructed effects are always normalized, while the no-argument constructor relies
            // on the field defaults already being valid.
            normalize();
        }

        public void normalize() {
            type = normalizeEnum(type, "star");
            if (!List.of("star", "border", "badge", "glow", "monochrome").contains(type)) {
                type = "star";
            }
            // Accepts #rrggbb or #rrggbbaa in either case; anything else, such as "ffffff" without
            // the hash, becomes white.
            color = color == null || !color.matches("(?i)#[0-9a-f]{6}([0-9a-f]{2})?") ? "#ffffff" : color;
            position = normalizeEnum(position, "top_left");
            if (!List.of("top_left", "top_right", "bottom_left", "bottom_right").contains(position)) {
                position = "top_left";
            }
            animation = normalizeEnum(animation, "none");
            if (!List.of("none", "bob", "pulse").contains(animation)) {
                animation = "none";
            }
            text = Objects.requireNonNullElse(text, "!");
            // Keeps at most two chars, so "NEW" becomes "NE".
            if (text.length() > 2) {
                text = text.substring(0, 2);
            }
            if (!Float.isFinite(intensity)) {
                intensity = 1.0F;
            }
            intensity = Math.max(0.0F, Math.min(1.0F, intensity));
            if (!Float.isFinite(speed)) {
                speed = 1.0F;
            }
            speed = Math.max(0.1F, Math.min(4.0F, speed));
            width = Math.max(1, Math.min(3, width));
        }

        private static String normalizeEnum(String value, String fallback) {
            // For example " Top-Right " becomes "top_right", which then passes the position check.
            return value == null || value.isBlank()
                    ? fallback
                    : value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        }
    }
}
