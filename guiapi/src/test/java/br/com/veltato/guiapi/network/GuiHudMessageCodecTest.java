/*
 * Checks the NBT codec for HUD messages. Encoding and then decoding must give an equal message,
 * rules included in order. Decoding hand-built tags shows that only the popup is required;
 * unrecognised or missing values for the scale profile and display policy fall back to defaults.
 */
package br.com.veltato.guiapi.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import br.com.veltato.guiapi.document.GuiDocumentCodec;
import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiHudScaleProfile;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiNodeId;

import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

class GuiHudMessageCodecTest {
    private static final GuiMessagePopup POPUP = new GuiMessagePopup(GuiNodeId.of("hud"), "Hello");

    @Test
    void roundTripKeepsEveryFieldAndTheRulesInOrder() {
        GuiHudScaleProfile profile = new GuiHudScaleProfile(GuiHudScaleProfile.ScaleMode.FIXED, 1.5F, 0.5F, 2.0F, 800, 600, 1.25F,
                List.of(new GuiHudScaleProfile.ResolutionRule(0, 0, 1000, 0, 0.8F), new GuiHudScaleProfile.ResolutionRule(500, 400, 0, 900, 1.2F)));
        GuiHudMessage message = new GuiHudMessage(POPUP, "oswald", profile, GuiHudMessage.DisplayPolicy.HUD_ONLY);

        assertEquals(message, GuiHudMessageCodec.decode(GuiHudMessageCodec.encode(message)));
    }

    @Test
    void absentOrUnknownFieldsFallBackToDefaultsAndOnlyAMissingPopupFails() {
        class_2487 tag = new class_2487();
        tag.method_10566("popup", GuiDocumentCodec.encodeMessagePopup(POPUP));
        // A tag holding only the popup decodes to the one-argument message, whose other fields are
        // defaults.
        assertEquals(new GuiHudMessage(POPUP), GuiHudMessageCodec.decode(tag));

        class_2487 profile = new class_2487();
        profile.method_10582("mode", "fixed");
        profile.method_10569("reference_width", 0);
        tag.method_10566("scale_profile", profile);
        // The lower-case name hud_only is not accepted, so the policy falls back to WORLD_OVERLAY.
        tag.method_10582("display_policy", "hud_only");
        GuiHudMessage decoded = GuiHudMessageCodec.decode(tag);
        assertEquals(GuiHudMessage.DisplayPolicy.WORLD_OVERLAY, decoded.displayPolicy());
        // A profile holding only mode fixed and reference_width 0 decodes as AUTO, with the width
        // raised to 1 and the other numbers at 1.0, 0.74, 1.0, 900 and 1.0.
        assertEquals(new GuiHudScaleProfile(GuiHudScaleProfile.ScaleMode.AUTO, 1.0F, 0.74F, 1.0F, 1, 900, 1.0F, List.of()),
                decoded.scaleProfile());

        // An empty tag has no popup, and it is the only input here that makes decode throw.
        assertThrows(IllegalArgumentException.class, () -> GuiHudMessageCodec.decode(new class_2487()));
    }
}
