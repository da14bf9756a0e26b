/* Stand-in for Minecraft's BiomeManager: holds the level's hashed biome seed. */
package net.minecraft.world.level.biome;

public final class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
