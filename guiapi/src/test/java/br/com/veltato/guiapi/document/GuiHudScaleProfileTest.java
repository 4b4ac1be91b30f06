/*
 * Checks how a HUD scale profile turns a window size into a scale, and that a HUD message is drawn
 * at that scale. The profile helper fixes the second argument at 2.0 and the reference size at
 * 1000 by 500, and varies the mode, the bounds, the reference scale and the rules.
 */
package br.com.veltato.guiapi.document;

import static br.com.veltato.guiapi.HostSupport.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import br.com.veltato.guiapi.api.GuiHudMessageApi;
import br.com.veltato.guiapi.document.GuiHudScaleProfile.ResolutionRule;
import br.com.veltato.guiapi.document.GuiHudScaleProfile.ScaleMode;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class GuiHudScaleProfileTest {
    private static GuiHudScaleProfile profile(ScaleMode mode, float min, float max, float referenceScale, ResolutionRule... rules) {
        return new GuiHudScaleProfile(mode, 2.0F, min, max, 1000, 500, referenceScale, List.of(rules));
    }

    @Test
    void theLastMatchingRuleWinsAndWithoutAMatchTheModeDecides() {
        GuiHudScaleProfile ruled = profile(ScaleMode.FIXED, 0.5F, 2.0F, 1.0F,
                new ResolutionRule(0, 0, 0, 0, 1.5F),
                new ResolutionRule(1000, 0, 1200, 0, 0.9F),
                new ResolutionRule(800, 0, 600, 0, -1.0F));

        assertEquals(1.5F, ruled.resolveScale(1300, 700));
        assertEquals(0.9F, ruled.resolveScale(1100, 700));
        assertEquals(1.0F, ruled.resolveScale(800, 700));
        // No rule matches 500 by 500 here, so the FIXED mode decides and gives 2.0.
        assertEquals(2.0F, profile(ScaleMode.FIXED, 0.5F, 2.0F, 1.0F, new ResolutionRule(1000, 0, 1200, 0, 0.9F)).resolveScale(500, 500));
    }

    @Test
    void autoTakesTheSmallerRatioTimesTheReferenceScaleWithinItsBounds() {
        GuiHudScaleProfile auto = profile(ScaleMode.AUTO, 0.5F, 2.0F, 1.0F);
        // AUTO takes the smaller of the width and height ratios: 1500/1000 is 1.5 and 500/500 is
        // 1.0, giving 1.0.
        assertEquals(1.0F, auto.resolveScale(1500, 500));
        // Ratios of 3 and 4 give 3, which is cut to the upper bound of 2.0; at 100 by 100 the
        // ratio 0.1 is raised to the lower bound of 0.5.
        assertEquals(2.0F, auto.resolveScale(3000, 2000));
        assertEquals(0.5F, auto.resolveScale(100, 100));
        assertEquals(1.5F, profile(ScaleMode.AUTO, 0.5F, 2.0F, 1.5F).resolveScale(1000, 500));
        // With an inverted range of 0.9 to 0.8, the value 3 is first capped to 0.8 and then raised
        // to 0.9, so the lower bound is applied last.
        assertEquals(0.9F, profile(ScaleMode.AUTO, 0.9F, 0.8F, 1.0F).resolveScale(3000, 2000));
    }

    @Test
    void aHudMessageIsDrawnAtItsProfilesScale() throws InterruptedException {
        GuiMessagePopup popup = new GuiMessagePopup(GuiNodeId.of("scaled"), List.of("Scaled line"), true, 200,
                GuiMessagePopup.Anchor.TOP_LEFT, null, null, 0, GuiNode.TextTone.PRIMARY, null, null, null);
        GuiHudMessageApi.show(host().player, new GuiHudMessage(popup).withScaleProfile(profile(ScaleMode.FIXED, 0.5F, 2.0F, 1.0F)));
        host().tick();
        class_332 frame = host().client.lastFrame();

        // A FIXED profile with no rules resolves to 2.0 whatever the window size, so the line must
        // be drawn at exactly that scale.
        assertTrue(frame.entries.stream().anyMatch(entry -> "Scaled line".equals(entry.text()) && entry.scale() == 2.0F), frame.texts().toString());
        // Sleeping 250 ms, past the popup's 200, and ticking again lets the message lapse before
        // the next test.
        Thread.sleep(250);
        host().tick();
    }
}
