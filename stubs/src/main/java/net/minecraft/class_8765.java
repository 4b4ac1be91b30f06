/*
 * Stand-in for Minecraft's player skin widget, part of the stand-in host in stubs/; not the
 * project's code. No model is drawn: a frame records the skin it would show as a sprite over the
 * widget's bounds.
 */
package net.minecraft;

import java.util.function.Supplier;

public class class_8765 extends class_339 {
    private final Supplier<class_8685> skin;

    public class_8765(int width, int height, class_5599 models, Supplier<class_8685> skin) {
        super(0, 0, width, height, class_2561.method_43473());
        this.skin = skin;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        class_8685 textures = skin.get();
        if (textures != null) {
            graphics.method_52706(textures.texture(), method_46426(), method_46427(), field_22758, field_22759);
        }
    }

    @Override
    protected void method_47399(class_6382 narration) {
    }
}
