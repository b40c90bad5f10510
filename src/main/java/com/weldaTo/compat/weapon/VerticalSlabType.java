/*
 * Halves of a vertical slab (left, right or both), each serialized by its lowercase name; the
 * autocannon lane search lets DOUBLE stand for either half.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

public enum VerticalSlabType implements StringRepresentable {
    LEFT("left"),
    RIGHT("right"),
    DOUBLE("double");

    private final String name;

    VerticalSlabType(String name) {
        this.name = name;
    }

    @Override
    public @NotNull String m_7912_() {
        return name;
    }
}
