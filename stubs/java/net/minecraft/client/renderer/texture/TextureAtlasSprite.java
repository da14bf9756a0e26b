/* Stand-in for Minecraft's TextureAtlasSprite: one sprite of an atlas, by its id. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {
}
