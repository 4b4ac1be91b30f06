/*
 * Stand-in for Fabric's environment type, part of the stand-in host in stubs/; not the project's
 * code.
 */
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
