/*
 * Records when an input field commits its value: on Enter, on losing focus, and after a debounce
 * delay in milliseconds that is clamped to 0 or more.
 */
package br.com.veltato.guiapi.document;

/**
 * Politica de commit reutilizada por campos de entrada.
 */
public record GuiFieldCommitPolicy(
        boolean commitOnEnter,
        boolean commitOnBlur,
        int debounceMillis
) {
    public static final GuiFieldCommitPolicy SERVER_FRIENDLY =
            new GuiFieldCommitPolicy(true, true, 300);

    public GuiFieldCommitPolicy {
        debounceMillis = Math.max(0, debounceMillis);
    }
}
