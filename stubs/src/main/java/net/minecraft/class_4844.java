/*
 * Stand-in for Minecraft's UUID helpers, part of the stand-in host in stubs/; not the project's
 * code.
 */
package net.minecraft;

import java.util.UUID;

public final class class_4844 {
    public static final class_9139<class_9129, UUID> field_48453 = class_9139.direct();

    private class_4844() {
    }
}
