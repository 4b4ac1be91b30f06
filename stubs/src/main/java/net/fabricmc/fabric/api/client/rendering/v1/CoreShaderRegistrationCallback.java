/*
 * Stand-in for Fabric's core shader registration callback, part of the stand-in host in stubs/;
 * not the project's code. No shader can be compiled here (there is no GL context), so a host that
 * fires this event should hand listeners a context that only notes each registration and never
 * calls the load callback: the mod then keeps its shader unset and draws items the plain way.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

@FunctionalInterface
public interface CoreShaderRegistrationCallback {
    Event<CoreShaderRegistrationCallback> EVENT = new Event<>();

    void registerShaders(RegistrationContext context);

    @FunctionalInterface
    interface RegistrationContext {
        void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback);
    }
}
