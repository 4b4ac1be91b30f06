/*
 * Non-null UUID wrapper identifying one open screen session. random draws a fresh random UUID, and
 * toString prints only the UUID.
 */
package br.com.veltato.guiapi.api;

import java.util.Objects;
import java.util.UUID;

public record GuiSessionId(UUID value) {

    public GuiSessionId {
        Objects.requireNonNull(value, "value");
    }

    public static GuiSessionId random() {
        return new GuiSessionId(UUID.randomUUID());
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
