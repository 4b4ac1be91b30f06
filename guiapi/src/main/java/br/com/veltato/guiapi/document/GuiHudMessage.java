/*
 * Immutable description of a HUD popup message. The compact constructor fills in defaults, so
 * every instance has a popup, a normalized font id, a scale profile and a display policy. The with
 * methods return altered copies that pass through the same normalization.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

/**
 * Compact server-authored HUD message delivered to clients without opening a GUI screen.
 */
public record GuiHudMessage(
        GuiMessagePopup popup,
        String fontId,
        GuiHudScaleProfile scaleProfile,
        DisplayPolicy displayPolicy
) {
    /**
     * The popup is mandatory, and a null one throws NullPointerException. A null scale profile or
     * display policy becomes the default, so callers and decoders may pass null for either.
     */
    public GuiHudMessage {
        popup = Objects.requireNonNull(popup, "popup");
        fontId = GuiFontCatalog.normalize(fontId);
        scaleProfile = Objects.requireNonNullElse(scaleProfile, GuiHudScaleProfile.DEFAULT);
        displayPolicy = Objects.requireNonNullElse(displayPolicy, DisplayPolicy.WORLD_OVERLAY);
    }

    public GuiHudMessage(GuiMessagePopup popup) {
        this(popup, null, GuiHudScaleProfile.DEFAULT, DisplayPolicy.WORLD_OVERLAY);
    }

    public GuiHudMessage withFont(String fontId) {
        return new GuiHudMessage(popup, fontId, scaleProfile, displayPolicy);
    }

    public GuiHudMessage withScaleProfile(GuiHudScaleProfile scaleProfile) {
        return new GuiHudMessage(popup, fontId, scaleProfile, displayPolicy);
    }

    public GuiHudMessage withDisplayPolicy(DisplayPolicy displayPolicy) {
        return new GuiHudMessage(popup, fontId, scaleProfile, displayPolicy);
    }

    public enum DisplayPolicy {
        HUD_ONLY,

        WORLD_OVERLAY
    }
}
