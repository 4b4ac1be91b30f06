/*
 * Overrides the client's GUI scale option while document screens are open and later puts the
 * user's value back. ensureApplied reads a JSON rule set from the document metadata, picks the
 * rule that matches the current window size and writes its scale. Before the first override it
 * records the value it found in static state. requestRestore only arms a restore; restoreIfNeeded
 * carries it out once the current screen is no longer a GuiDocumentScreen, so moving between
 * document screens keeps the override in place.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiMinecraftGuiScaleConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_7172;

@Environment(EnvType.CLIENT)
public final class GuiMinecraftGuiScaleController {
    private static final Gson GSON = new Gson();
    /**
     * Parsed configs keyed by the raw JSON text, so identical metadata is parsed only once;
     * entries are never removed.
     */
    private static final Map<String, GuiMinecraftGuiScaleConfig> CONFIG_CACHE = new ConcurrentHashMap<>();

    /**
     * Option value seen before the first override of the current chain; null means no override is
     * active.
     */
    private static Integer originalGuiScaleOption;
    /**
     * Whether the remembered value is written back when the chain ends; set from the config each
     * time a rule is applied.
     */
    private static boolean restoreOnClose = true;
    /**
     * Set only by requestRestore and cleared whenever a rule is applied, so a screen that applies
     * a rule again cancels a pending restore.
     */
    private static boolean restoreRequested;

    private GuiMinecraftGuiScaleController() {
    }

    /**
     * Returns true only when the option was actually changed. Returns false without touching state
     * if the client instance, field_1690 or method_22683() is null.
     */
    static boolean ensureApplied(GuiDocument document) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1690 == null || minecraft.method_22683() == null) {
            return false;
        }

        GuiMinecraftGuiScaleConfig config = guiScaleConfig(document);
        Integer desiredGuiScale = desiredGuiScale(minecraft, document, config);
        return applyDesiredGuiScale(minecraft, config, desiredGuiScale);
    }

    /**
     * Acts only after a restore was requested and the current screen is no longer a
     * GuiDocumentScreen. It then writes the remembered value back if it differs and restoreOnClose
     * is set. Every finishing path clears state, and so does a missing client or field_1690,
     * without restoring anything.
     */
    public static void restoreIfNeeded() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1690 == null) {
            clearState();
            return;
        }
        if (!restoreRequested) {
            return;
        }
        if (!documentScreenChainEnded(minecraft)) {
            return;
        }
        if (originalGuiScaleOption == null) {
            clearState();
            return;
        }
        if (!restoreOnClose) {
            clearState();
            return;
        }

        class_7172<Integer> guiScaleOption = minecraft.field_1690.method_42474();
        int originalOption = originalGuiScaleOption;
        if (guiScaleOption.method_41753() != originalOption) {
            guiScaleOption.method_41748(originalOption);
        }
        clearState();
    }

    /**
     * Ignored when no override is active, so a restore is never armed with no value to restore.
     */
    public static void requestRestore() {
        if (originalGuiScaleOption == null) {
            return;
        }
        restoreRequested = true;
    }

    private static boolean documentScreenChainEnded(class_310 minecraft) {
        // Any current screen that is not a GuiDocumentScreen ends the chain, including no screen
        // at all.
        return !(minecraft.field_1755 instanceof GuiDocumentScreen);
    }

    private static boolean applyDesiredGuiScale(
            class_310 minecraft,
            GuiMinecraftGuiScaleConfig config,
            Integer desiredGuiScale
    ) {
        class_7172<Integer> guiScaleOption = minecraft.field_1690.method_42474();
        int currentOption = guiScaleOption.method_41753();
        // No rule applies to this document: an active override is undone right away and state is
        // cleared, so opening a document without scaling removes the previous document's scale.
        if (desiredGuiScale == null) {
            if (originalGuiScaleOption == null) {
                clearState();
                return false;
            }

            int originalOption = originalGuiScaleOption;
            if (currentOption != originalOption) {
                guiScaleOption.method_41748(originalOption);
                clearState();
                return true;
            }
            clearState();
            return false;
        }

        // Remember the user's own setting only once, before the first override.
        if (originalGuiScaleOption == null) {
            originalGuiScaleOption = currentOption;
        }
        restoreOnClose = config == null || config.shouldRestoreOnClose();
        restoreRequested = false;

        // Returns false when the option already holds the value, so repeated calls with the same
        // rule do not rewrite it.
        if (currentOption == desiredGuiScale) {
            return false;
        }

        guiScaleOption.method_41748(desiredGuiScale);
        return true;
    }

    private static Integer desiredGuiScale(
            class_310 minecraft,
            GuiDocument document,
            GuiMinecraftGuiScaleConfig config
    ) {
        // Null means the scale is left alone, or an earlier override is undone.
        GuiMinecraftGuiScaleConfig.GuiScaleRule rule = resolveRuleForCurrentWindow(minecraft, document, config);
        if (rule == null || !rule.hasGuiScaleOverride()) {
            return null;
        }
        return rule.getGuiScale();
    }

    /**
     * Lookup for callers that only have the document; returns null when the client instance is
     * unavailable.
     */
    static GuiMinecraftGuiScaleConfig.GuiScaleRule resolveRuleForCurrentWindow(GuiDocument document) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return null;
        }
        return resolveRuleForCurrentWindow(minecraft, document, guiScaleConfig(document));
    }

    private static GuiMinecraftGuiScaleConfig.GuiScaleRule resolveRuleForCurrentWindow(
            class_310 minecraft,
            GuiDocument document,
            GuiMinecraftGuiScaleConfig config
    ) {
        if (config == null || !config.isEnabled()) {
            return null;
        }

        int framebufferWidth = minecraft.method_22683().method_4489();
        int framebufferHeight = minecraft.method_22683().method_4506();
        // A missing method, a failed call or a non-positive value falls back to the framebuffer
        // size.
        int logicalWidth = windowMetric(minecraft.method_22683(), "getScreenWidth", framebufferWidth);
        int logicalHeight = windowMetric(minecraft.method_22683(), "getScreenHeight", framebufferHeight);

        // Prefer the logical window size; fall back to the framebuffer size when they differ.
        GuiMinecraftGuiScaleConfig.GuiScaleRule rule = config.findRule(logicalWidth, logicalHeight);
        // The second lookup runs only when the sizes differ; equal sizes would give the same
        // answer.
        if (rule == null && (logicalWidth != framebufferWidth || logicalHeight != framebufferHeight)) {
            rule = config.findRule(framebufferWidth, framebufferHeight);
        }
        return rule;
    }

    /**
     * Any exception during lookup or invocation, or a non-Integer result, returns the fallback.
     */
    private static int windowMetric(Object window, String methodName, int fallback) {
        try {
            Method method = window.getClass().getMethod(methodName);
            Object value = method.invoke(window);
            return value instanceof Integer integer && integer > 0 ? integer : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static GuiMinecraftGuiScaleConfig guiScaleConfig(GuiDocument document) {
        if (document == null || document.metadata() == null) {
            return null;
        }

        // Config lives under the metadata key guiapi.minecraft_gui_scale; a missing or blank value
        // means no config.
        String rawJson = document.metadata().get("guiapi.minecraft_gui_scale");
        if (rawJson == null || rawJson.isBlank()) {
            return null;
        }
        return CONFIG_CACHE.computeIfAbsent(rawJson, GuiMinecraftGuiScaleController::parseConfig);
    }

    /**
     * Malformed JSON and a JSON null both yield GuiMinecraftGuiScaleConfig.defaults(); otherwise
     * the parsed values are filled in from the defaults through withDefaults.
     */
    private static GuiMinecraftGuiScaleConfig parseConfig(String rawJson) {
        try {
            GuiMinecraftGuiScaleConfig parsed = GSON.fromJson(rawJson, GuiMinecraftGuiScaleConfig.class);
            return parsed == null
                    ? GuiMinecraftGuiScaleConfig.defaults()
                    : parsed.withDefaults(GuiMinecraftGuiScaleConfig.defaults());
        } catch (JsonSyntaxException exception) {
            return GuiMinecraftGuiScaleConfig.defaults();
        }
    }

    /**
     * Resets to the starting state: no remembered scale, restore on close, nothing requested.
     */
    private static void clearState() {
        originalGuiScaleOption = null;
        restoreOnClose = true;
        restoreRequested = false;
    }
}
