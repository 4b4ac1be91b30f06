/*
 * Converts a map of item highlight profiles keyed by id into a class_2487 tag and back, for
 * GuiItemHighlightProfilesPayload. Both directions cap the output at 128 profiles and 8 effects
 * per profile. Both also skip profiles whose id makes method_12829 return null. Decoding supplies
 * defaults for missing numeric effect fields and calls normalize on each rebuilt profile.
 */
package br.com.veltato.guiapi.network;

import br.com.veltato.guiapi.config.GuiItemHighlightProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;

public final class GuiItemHighlightProfilesCodec {
    private GuiItemHighlightProfilesCodec() {
    }

    public static class_2487 encode(Map<String, GuiItemHighlightProfile> profiles) {
        class_2487 root = new class_2487();
        class_2499 list = new class_2499();
        if (profiles != null) {
            // The 128 cap is applied before the id and null checks, so skipped entries still use
            // up slots. Which entries are kept follows the map's iteration order.
            profiles.entrySet().stream().limit(128).forEach(entry -> {
                if (class_2960.method_12829(entry.getKey()) == null || entry.getValue() == null) return;
                class_2487 encoded = new class_2487();
                encoded.method_10582("id", entry.getKey());
                class_2499 effects = new class_2499();
                entry.getValue().getEffects().stream().limit(8).forEach(effect -> {
                    class_2487 encodedEffect = new class_2487();
                    encodedEffect.method_10582("type", effect.type);
                    encodedEffect.method_10582("color", effect.color);
                    encodedEffect.method_10582("position", effect.position);
                    encodedEffect.method_10582("animation", effect.animation);
                    encodedEffect.method_10582("text", effect.text);
                    encodedEffect.method_10548("intensity", effect.intensity);
                    encodedEffect.method_10548("speed", effect.speed);
                    encodedEffect.method_10569("width", effect.width);
                    effects.add(encodedEffect);
                });
                encoded.method_10566("effects", effects);
                list.add(encoded);
            });
        }
        root.method_10566("profiles", list);
        return root;
    }

    public static Map<String, GuiItemHighlightProfile> decode(class_2487 root) {
        Map<String, GuiItemHighlightProfile> profiles = new LinkedHashMap<>();
        // This early return hands back an empty LinkedHashMap, while the normal path ends in an
        // immutable copy.
        if (root == null || !root.method_10573("profiles", 9)) return profiles;
        class_2499 list = root.method_10554("profiles", 10);
        for (int i = 0; i < Math.min(list.size(), 128); i++) {
            class_2487 encoded = list.method_10602(i);
            String id = encoded.method_10558("id");
            // Profiles with a rejected id or no effects list are skipped, while an empty effects
            // list still yields a profile.
            if (class_2960.method_12829(id) == null || !encoded.method_10573("effects", 9)) continue;
            class_2499 effects = encoded.method_10554("effects", 10);
            List<GuiItemHighlightProfile.Effect> decoded = new ArrayList<>();
            for (int j = 0; j < Math.min(effects.size(), 8); j++) {
                class_2487 effect = effects.method_10602(j);
                // Missing intensity, speed or width default to 0.35, 1.0 and 1. The string fields
                // are passed on exactly as method_10558 returns them.
                decoded.add(new GuiItemHighlightProfile.Effect(
                        effect.method_10558("type"),
                        effect.method_10558("color"),
                        effect.method_10558("position"),
                        effect.method_10558("animation"),
                        effect.method_10558("text"),
                        effect.method_10573("intensity", 5) ? effect.method_10583("intensity") : 0.35F,
                        effect.method_10573("speed", 5) ? effect.method_10583("speed") : 1.0F,
                        effect.method_10573("width", 3) ? effect.method_10550("width") : 1
                ));
            }
            GuiItemHighlightProfile profile = new GuiItemHighlightProfile(decoded);
            profile.normalize();
            // A repeated id replaces the earlier profile stored under that key.
            profiles.put(id, profile);
        }
        // Map.copyOf does not keep the insertion order gathered in the loop.
        return Map.copyOf(profiles);
    }
}
