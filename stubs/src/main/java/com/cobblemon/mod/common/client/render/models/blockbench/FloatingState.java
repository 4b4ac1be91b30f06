/*
 * Stand-in for Cobblemon's floating model state, part of the stand-in host in stubs/; not the
 * project's code. It only keeps the aspects it was last given.
 */
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = aspects == null ? Set.of() : Set.copyOf(aspects);
    }
}
