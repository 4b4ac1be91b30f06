/*
 * Stand-in for Fabric's environment annotation, part of the stand-in host in stubs/; not the
 * project's code.
 */
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
