/* Stand-in for Minecraft's AtlasIds: the GUI sprite atlas. */
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier GUI = Identifier.fromNamespaceAndPath("minecraft", "gui");

    private AtlasIds() {
    }
}
