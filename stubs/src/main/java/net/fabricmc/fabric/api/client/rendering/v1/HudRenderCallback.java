/*
 * Stand-in for Fabric's HUD render callback, part of the stand-in host in stubs/; not the
 * project's code. The client fires it once per frame, after the current screen.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>();

    void onHudRender(class_332 graphics, class_9779 tickCounter);
}
