/*
 * Bundles the padding, text style, input rules and visual number format of an input field, and
 * replaces any null part with its default so every instance is complete. The shorter constructors
 * leave the remaining parts at those same defaults.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

public record GuiFieldStyle(
        GuiInsets contentPadding,
        GuiTextStyle textStyle,
        GuiFieldInputRules inputRules,
        GuiFieldVisualFormat visualFormat
) {
    public static final GuiFieldStyle DEFAULT =
            new GuiFieldStyle(GuiInsets.NONE, GuiTextStyle.DEFAULT, GuiFieldInputRules.DEFAULT, GuiFieldVisualFormat.PLAIN);

    public GuiFieldStyle(GuiInsets contentPadding) {
        this(contentPadding, GuiTextStyle.DEFAULT, GuiFieldInputRules.DEFAULT, GuiFieldVisualFormat.PLAIN);
    }

    public GuiFieldStyle(GuiInsets contentPadding, GuiTextStyle textStyle) {
        this(contentPadding, textStyle, GuiFieldInputRules.DEFAULT, GuiFieldVisualFormat.PLAIN);
    }

    /**
     * These null checks run for every constructor, so new GuiFieldStyle(null) equals DEFAULT.
     */
    public GuiFieldStyle {
        contentPadding = Objects.requireNonNullElse(contentPadding, GuiInsets.NONE);
        textStyle = Objects.requireNonNullElse(textStyle, GuiTextStyle.DEFAULT);
        inputRules = Objects.requireNonNullElse(inputRules, GuiFieldInputRules.DEFAULT);
        visualFormat = Objects.requireNonNullElse(visualFormat, GuiFieldVisualFormat.PLAIN);
    }
}
