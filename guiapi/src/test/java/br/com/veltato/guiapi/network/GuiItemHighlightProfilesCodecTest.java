/*
 * Checks the NBT codec for item highlight profiles. A round trip skips the malformed id, keeps at
 * most eight effects per profile, and keeps every field of each effect. A hand-built tag in the
 * shape the decoder reads, with an effect that sets only its type, decodes with default numbers.
 */
package br.com.veltato.guiapi.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import br.com.veltato.guiapi.config.GuiItemHighlightProfile;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.junit.jupiter.api.Test;

class GuiItemHighlightProfilesCodecTest {
    @Test
    void codecSkipsBadIdsCapsEffectsAndFillsMissingNumbers() {
        GuiItemHighlightProfile.Effect glow = new GuiItemHighlightProfile.Effect("glow", "#00ff0080", "bottom_right", "pulse", "Go", 0.6F, 2.0F, 3);
        Map<String, GuiItemHighlightProfile> profiles = new LinkedHashMap<>();
        // Bad Id, with its space and capitals, is put first, and the LinkedHashMap keeps that
        // order into encode.
        profiles.put("Bad Id", new GuiItemHighlightProfile(List.of(glow)));
        profiles.put("test:many", new GuiItemHighlightProfile(Collections.nCopies(10, glow)));

        Map<String, GuiItemHighlightProfile> decoded = GuiItemHighlightProfilesCodec.decode(GuiItemHighlightProfilesCodec.encode(profiles));
        // Only test:many survives, so the bad id was skipped and not rewritten.
        assertEquals(List.of("test:many"), List.copyOf(decoded.keySet()));
        List<GuiItemHighlightProfile.Effect> effects = decoded.get("test:many").getEffects();
        // Ten copies go in and eight come out, so each profile is capped at eight effects.
        assertEquals(8, effects.size());
        GuiItemHighlightProfile.Effect first = effects.get(0);
        assertEquals(List.of("glow", "#00ff0080", "bottom_right", "pulse", "Go", 0.6F, 2.0F, 3),
                List.of(first.type, first.color, first.position, first.animation, first.text, first.intensity, first.speed, first.width));

        // The decoder reads root.profiles as a list of compounds holding an id and an effects list
        // of compounds; this effect sets only its type.
        class_2487 bare = new class_2487();
        bare.method_10582("type", "border");
        class_2499 bareEffects = new class_2499();
        bareEffects.add(bare);
        class_2487 profile = new class_2487();
        profile.method_10582("id", "test:bare");
        profile.method_10566("effects", bareEffects);
        class_2499 list = new class_2499();
        list.add(profile);
        class_2487 root = new class_2487();
        root.method_10566("profiles", list);
        GuiItemHighlightProfile.Effect filled = GuiItemHighlightProfilesCodec.decode(root).get("test:bare").getEffects().get(0);
        // The missing intensity, speed and width decode as 0.35, 1.0 and 1.
        assertEquals(List.of(0.35F, 1.0F, 1), List.of(filled.intensity, filled.speed, filled.width));
    }
}
