/*
 * Stand-in for Fabric's core shader registration callback, part of the stand-in host in stubs/;
 * not the project's code. The host fires it once when the client starts; its context makes a shader
 * stand-in from the registered id's shader file and hands it to the load callback.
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
