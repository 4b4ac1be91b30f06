/*
 * Stand-in for Fabric's main entrypoint type, part of the stand-in host in stubs/; not the
 * project's code.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
