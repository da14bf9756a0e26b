/* Stand-in for Minecraft's Level: a dimension of a world, with its entities and biome seed. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.BiomeManager;

public class Level {
    /**
     * These are plain Identifiers here, where Minecraft's Level keys dimensions by
     * ResourceKey<Level>.
     */
    public static final Identifier OVERWORLD = Identifier.fromNamespaceAndPath("minecraft", "overworld");
    public static final Identifier NETHER = Identifier.fromNamespaceAndPath("minecraft", "the_nether");

    private final Identifier dimension;
    private final BiomeManager biomeManager;
    private final Map<Integer, Entity> entities = new HashMap<>();

    public Level(Identifier dimension, long biomeSeed) {
        this.dimension = dimension;
        this.biomeManager = new BiomeManager(biomeSeed);
    }

    public Identifier dimension() {
        return dimension;
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entity.discard();
        entities.remove(entity.getId());
    }
}
