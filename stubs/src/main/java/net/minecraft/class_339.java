/*
 * Stand-in for Minecraft's clickable widget, part of the stand-in host in stubs/; not the
 * project's code. It keeps its bounds, message, active, visible, focused and hovered flags. A
 * left click inside an active, visible widget plays the click sound and calls method_25348;
 * drawing records the hover state and calls method_48579 while the widget is visible.
 */
package net.minecraft;

/**
 * Releases and drags answer false here for every button, and default narration adds nothing,
 * unlike Minecraft, where a left-button release or drag calls the widget's release or drag hook
 * and answers true, and default narration adds the widget's message.
 */
public abstract class class_339 implements class_4068 {
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private class_2561 message;
    private boolean focused;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        hovered = mouseX >= method_46426() && mouseY >= method_46427()
                && mouseX < method_46426() + field_22758 && mouseY < method_46427() + field_22759;
        method_48579(graphics, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 narration);

    protected void method_37021(class_6382 narration) {
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public int method_55442() {
        return method_46426() + method_25368();
    }

    public int method_55443() {
        return method_46427() + method_25364();
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_25367() {
        return hovered;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764
                && mouseX >= method_46426() && mouseY >= method_46427()
                && mouseX < method_46426() + field_22758 && mouseY < method_46427() + field_22759;
    }

    protected boolean method_25361(double mouseX, double mouseY) {
        return method_25405(mouseX, mouseY);
    }

    public void method_25354(class_1144 soundManager) {
        soundManager.play("ui.button.click");
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !field_22763 || !field_22764 || !method_25361(mouseX, mouseY)) {
            return false;
        }
        method_25354(class_310.method_1551().method_1483());
        method_25348(mouseX, mouseY);
        return true;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** A typed character, as the game's input handler passes it on; widgets ignore it here. */
    public boolean method_25400(char character, int modifiers) {
        return false;
    }
}
