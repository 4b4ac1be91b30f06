/*
 * Converts a GuiHudMessage to and from the class_2487 tag carried by GuiHudMessagePayload.
 * Encoding writes every field, with enums stored by name and the scale profile as a nested tag
 * that holds its resolution rules as a list. Decoding requires only the popup and falls back to
 * defaults for anything absent or unrecognized. Decoded values then pass through the GuiHudMessage
 * and GuiHudScaleProfile constructors, which clamp them and fill them in again.
 */
package br.com.veltato.guiapi.network;

import br.com.veltato.guiapi.document.GuiDocumentCodec;
import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiHudScaleProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;

public final class GuiHudMessageCodec {
    private GuiHudMessageCodec() {
    }

    public static class_2487 encode(GuiHudMessage message) {
        GuiHudMessage safeMessage = Objects.requireNonNull(message, "message");
        class_2487 tag = new class_2487();
        tag.method_10566("popup", GuiDocumentCodec.encodeMessagePopup(safeMessage.popup()));
        // A null font id is left out, and decode turns the missing key back into null.
        if (safeMessage.fontId() != null) {
            tag.method_10582("font_id", safeMessage.fontId());
        }
        tag.method_10566("scale_profile", encodeScaleProfile(safeMessage.scaleProfile()));
        // The policy is stored by its enum name. Renaming a constant changes the value written,
        // and tags holding the old name decode to WORLD_OVERLAY.
        tag.method_10582("display_policy", safeMessage.displayPolicy().name());
        return tag;
    }

    public static GuiHudMessage decode(class_2487 tag) {
        Objects.requireNonNull(tag, "tag");
        // The popup is the only part whose absence throws; every other field has a fallback below.
        if (!tag.method_10573("popup", 10)) {
            throw new IllegalArgumentException("HUD message is missing its popup data");
        }
        GuiHudScaleProfile scaleProfile = tag.method_10573("scale_profile", 10)
                ? decodeScaleProfile(tag.method_10562("scale_profile"))
                : GuiHudScaleProfile.DEFAULT;
        // A blank or unknown policy name falls back to WORLD_OVERLAY, the same default the
        // constructor uses for null.
        GuiHudMessage.DisplayPolicy displayPolicy = enumValue(
                GuiHudMessage.DisplayPolicy.class,
                tag.method_10558("display_policy"),
                GuiHudMessage.DisplayPolicy.WORLD_OVERLAY
        );
        return new GuiHudMessage(
                GuiDocumentCodec.decodeMessagePopup(tag.method_10562("popup")),
                tag.method_10573("font_id", 8) ? tag.method_10558("font_id") : null,
                scaleProfile,
                displayPolicy
        );
    }

    private static class_2487 encodeScaleProfile(GuiHudScaleProfile profile) {
        class_2487 tag = new class_2487();
        tag.method_10582("mode", profile.mode().name());
        tag.method_10548("fixed_scale", profile.fixedScale());
        tag.method_10548("auto_min_scale", profile.autoMinScale());
        tag.method_10548("auto_max_scale", profile.autoMaxScale());
        tag.method_10569("reference_width", profile.referenceWidth());
        tag.method_10569("reference_height", profile.referenceHeight());
        tag.method_10548("reference_scale", profile.referenceScale());

        // Rules are written in list order, so the rule that wins by matching last stays the same
        // after a round trip.
        class_2499 rules = new class_2499();
        for (GuiHudScaleProfile.ResolutionRule rule : profile.resolutionRules()) {
            class_2487 encodedRule = new class_2487();
            encodedRule.method_10569("min_width", rule.minWidth());
            encodedRule.method_10569("min_height", rule.minHeight());
            encodedRule.method_10569("max_width", rule.maxWidth());
            encodedRule.method_10569("max_height", rule.maxHeight());
            encodedRule.method_10548("scale", rule.scale());
            rules.add(encodedRule);
        }
        tag.method_10566("resolution_rules", rules);
        return tag;
    }

    private static GuiHudScaleProfile decodeScaleProfile(class_2487 tag) {
        GuiHudScaleProfile.ScaleMode mode = enumValue(
                GuiHudScaleProfile.ScaleMode.class,
                tag.method_10558("mode"),
                GuiHudScaleProfile.ScaleMode.AUTO
        );
        List<GuiHudScaleProfile.ResolutionRule> rules = new ArrayList<>();
        // A missing rules list yields an empty list, so the decoded profile relies only on its
        // mode-based scaling.
        if (tag.method_10573("resolution_rules", 9)) {
            class_2499 encodedRules = tag.method_10554("resolution_rules", 10);
            for (class_2520 encodedRule : encodedRules) {
                class_2487 rule = (class_2487) encodedRule;
                // Rule values are passed on as read; the ResolutionRule constructor clamps
                // negative bounds and replaces a non-positive scale with 1.0.
                rules.add(new GuiHudScaleProfile.ResolutionRule(
                        rule.method_10550("min_width"),
                        rule.method_10550("min_height"),
                        rule.method_10550("max_width"),
                        rule.method_10550("max_height"),
                        rule.method_10583("scale")
                ));
            }
        }
        // Each absent field takes the same value DEFAULT uses, so a missing reference_width gives
        // 1540. Values that are present but out of range are corrected by the constructor.
        return new GuiHudScaleProfile(
                mode,
                tag.method_10573("fixed_scale", 5) ? tag.method_10583("fixed_scale") : 1.0F,
                tag.method_10573("auto_min_scale", 5) ? tag.method_10583("auto_min_scale") : GuiHudScaleProfile.DEFAULT_AUTO_MIN_SCALE,
                tag.method_10573("auto_max_scale", 5) ? tag.method_10583("auto_max_scale") : GuiHudScaleProfile.DEFAULT_AUTO_MAX_SCALE,
                tag.method_10573("reference_width", 3) ? tag.method_10550("reference_width") : GuiHudScaleProfile.DEFAULT_REFERENCE_WIDTH,
                tag.method_10573("reference_height", 3) ? tag.method_10550("reference_height") : GuiHudScaleProfile.DEFAULT_REFERENCE_HEIGHT,
                tag.method_10573("reference_scale", 5) ? tag.method_10583("reference_scale") : 1.0F,
                rules
        );
    }

    /**
     * Returns the fallback for null, blank or unknown names. The match is exact and
     * case-sensitive, so "auto" yields the fallback rather than AUTO.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> enumType, String value, E fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Enum.valueOf(enumType, value);
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }
}
