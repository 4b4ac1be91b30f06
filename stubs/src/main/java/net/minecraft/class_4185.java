/*
 * Stand-in for Minecraft's button widget, part of the stand-in host in stubs/; not the project's
 * code. A press (a left click on it, or Enter or Space while it is focused) plays the click sound
 * and runs its action. Drawing records its message as text.
 */
package net.minecraft;

public class class_4185 extends class_339 {
    protected static final class_7841 field_40754 = new class_7841() {
    };

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Runs the button's action. */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370()) {
            return false;
        }
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            method_25354(class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        String text = method_25369() == null ? "" : method_25369().getString();
        int textX = method_46426() + (field_22758 - font.method_1727(text)) / 2;
        int textY = method_46427() + (field_22759 - class_327.LINE_HEIGHT) / 2;
        graphics.method_51433(font, text, textX, textY, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        method_37021(narration);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** How a button describes itself to the narrator; there is no narrator here. */
    public interface class_7841 {
    }
}
