/*
 * Stand-in for Minecraft's player skin provider, part of the stand-in host in stubs/; not the
 * project's code. Nothing is downloaded: every profile's skin is the default one for its id.
 */
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

public final class class_1071 {
    public Supplier<class_8685> method_52858(GameProfile profile) {
        return () -> class_1068.method_4648(profile.getId());
    }
}
