/* Stand-in for Minecraft's AtlasManager: the texture atlases by id (the GUI one here). */
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public final class AtlasManager {
    private final TextureAtlas gui = new TextureAtlas("gui/sprites");

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        // Any atlas id other than the GUI one throws here, though Minecraft also serves block,
        // item and other atlases.
        if (!id.equals(AtlasIds.GUI)) throw new IllegalArgumentException("No atlas " + id);
        return gui;
    }
}
