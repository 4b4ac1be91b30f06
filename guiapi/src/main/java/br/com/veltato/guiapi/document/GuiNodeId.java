/*
 * Wraps a node identifier string, rejecting null with NullPointerException and blank values with
 * IllegalArgumentException; toString returns the raw value.
 */
package br.com.veltato.guiapi.document;

import java.util.Objects;

public record GuiNodeId(String value) {
    public GuiNodeId {
        Objects.requireNonNull(value, "value");
        if (value.isBlank()) {
            throw new IllegalArgumentException("GuiNodeId cannot be blank");
        }
    }

    public static GuiNodeId of(String value) {
        return new GuiNodeId(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
