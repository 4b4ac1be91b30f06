/*
 * Stand-in for Minecraft's server player, part of the stand-in host in stubs/; not the project's
 * code. Chat messages sent to the player are kept in order.
 */
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final MinecraftServer field_13995;
    private final GameProfile profile;
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    public class_3222(MinecraftServer server, GameProfile profile) {
        this.field_13995 = server;
        this.profile = profile;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public void method_43496(class_2561 message) {
        messages.add(message);
    }
}
