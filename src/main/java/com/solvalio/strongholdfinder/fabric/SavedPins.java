package com.solvalio.strongholdfinder.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-world remembered stronghold pins, kept as JSON in the config folder
 * and loaded lazily on first use.
 */
final class SavedPins {

    /** The stronghold column and how sure its answer was (-1 when no probability is given). */
    record Pin(int x, int z, double certainty) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first pins() call, then kept in memory. The file is read at most once.
     */
    private static Map<String, Pin> pins;
    /** Set when the file couldn't be read: it is then left alone, not written over. */
    private static boolean unreadable;
    private static Field seedField;

    private SavedPins() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("stronghold_finder_worlds.json");
    }

    private static Map<String, Pin> pins() {
        if (pins != null) return pins;
        // Assigned before reading, so a failed or empty read leaves an empty map that is not
        // reloaded on later calls.
        pins = new LinkedHashMap<>();
        try {
            if (Files.exists(file())) {
                // LinkedHashMap keeps the file's order when the map is written back.
                Map<String, Pin> read = GSON.fromJson(Files.readString(file()),
                        new TypeToken<Map<String, Pin>>() {
                        }.getType());
                // Gson returns null for an empty file.
                if (read != null) pins.putAll(read);
            }
        } catch (Exception e) {
            unreadable = true;
            StrongholdFinderClient.LOG.warn("Couldn't read {}: {}", file(), e.toString());
        }
        return pins;
    }

    private static void write() {
        // Pins found meanwhile then last only until the game closes, and the file's are kept.
        if (unreadable) return;
        try {
            // The whole map is rewritten on every change.
            Files.writeString(file(), GSON.toJson(pins()));
        } catch (Exception e) {
            StrongholdFinderClient.LOG.warn("Couldn't save {}: {}", file(), e.toString());
        }
    }

    /**
     * Key for the current world: the save folder in singleplayer, the server
     * address in multiplayer, plus the hashed biome seed when it can be read,
     * so a different world in the same folder gets a different key.
     * Null when no level is loaded.
     */
    static String worldKey(Minecraft mc) {
        if (mc.level == null) return null;
        String where;
        if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
            where = "sp:" + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize();
        } else {
            ServerData server = mc.getCurrentServer();
            where = "mp:" + (server != null ? server.ip : "unknown");
        }
        Long seed = hashedSeed(mc);
        // Gives keys like "sp:<save path>#<seed in hex>" or "mp:<address>#<seed in hex>". Without
        // a readable seed the "#" part is left off.
        return seed == null ? where : where + "#" + Long.toHexString(seed);
    }

    /** The level's hashed biome seed, read via reflection; null when it can't be read. */
    private static Long hashedSeed(Minecraft mc) {
        try {
            if (seedField == null) {
                // The field is looked up once and cached. Any failure here, or on the read below,
                // yields a key without the seed.
                seedField = BiomeManager.class.getDeclaredField("biomeZoomSeed");
                seedField.setAccessible(true);
            }
            return seedField.getLong(mc.level.getBiomeManager());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    static Pin get(String worldKey) {
        return worldKey == null ? null : pins().get(worldKey);
    }

    /** Store {@code pin} for the world, but only when it differs from the saved one. */
    static void put(String worldKey, Pin pin) {
        // pin must not be null. Repeating the saved pin causes no disk write.
        if (worldKey == null || pin.equals(pins().get(worldKey))) return;
        pins().put(worldKey, pin);
        write();
    }

    static void remove(String worldKey) {
        // The file is written only when a pin was actually removed.
        if (worldKey != null && pins().remove(worldKey) != null) write();
    }
}
