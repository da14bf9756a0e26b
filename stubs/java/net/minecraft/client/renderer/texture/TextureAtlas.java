/* Stand-in for Minecraft's TextureAtlas: a sprite exists when its PNG is on the classpath. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    private final String spriteDir;
    private final TextureAtlasSprite missing =
            new TextureAtlasSprite(Identifier.fromNamespaceAndPath("minecraft", "missingno"));

    public TextureAtlas(String spriteDir) {
        this.spriteDir = spriteDir;
    }

    public TextureAtlasSprite getSprite(Identifier id) {
        String png = "assets/" + id.namespace() + "/textures/" + spriteDir + "/" + id.path() + ".png";
        // Checks the classpath on each call, where Minecraft's atlas reads from sprites stitched
        // at load.
        return TextureAtlas.class.getClassLoader().getResource(png) != null ? new TextureAtlasSprite(id) : missing;
    }

    public TextureAtlasSprite missingSprite() {
        return missing;
    }
}
