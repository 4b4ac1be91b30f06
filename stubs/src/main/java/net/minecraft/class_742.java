/*
 * Stand-in for Minecraft's client-side player, part of the stand-in host in stubs/; not the
 * project's code. It keeps its profile; its skin is the default one for its id.
 */
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1309 {
    private final GameProfile profile;

    public class_742(GameProfile profile) {
        this.profile = profile;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public class_8685 method_52814() {
        return class_1068.method_4648(profile.getId());
    }
}
