package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.AngleSolver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persisted settings in config/stronghold_finder.json.
 */
final class FinderConfig {
    String theme = "auto";
    /** Warn before committing throws on a round-coordinate spot. */
    boolean roundSpotWarning = true;
    /** Search mode: "exact" or "speedrun". */
    String mode = "exact";
    /** How directions show: "text" or "symbols". */
    String display = "text";

    /** Assumed angular error of one reading (degrees). */
    double f3Sigma = AngleSolver.DEFAULT_SIGMA;

    /** Target certainty for the throws workflow's planned spot. */
    double f3Target = 0.95;

    /** Throw budget (0 = default of 3), clamped to 2..5. */
    int f3Throws;

    static final int DEFAULT_THROWS = 3;

    int throwsBudget() {
        int n = f3Throws > 0 ? f3Throws : DEFAULT_THROWS;
        // Examples: f3Throws 0 gives 3, 1 gives 2, 9 gives 5.
        return Math.max(AngleSolver.MIN_THROWS, Math.min(AngleSolver.MAX_THROWS, n));
    }

    /** Once the throw budget is used up, no further spot is planned. */
    double f3TargetNow(int throwsSoFar) {
        // With a budget of 3, one or two throws use f3Target and the third gets 0.
        return throwsSoFar < throwsBudget() ? f3Target : 0.0;
    }

    boolean symbols() {
        // Case-insensitive; any other value means text. The same holds for mode in speedrun().
        return "symbols".equalsIgnoreCase(display);
    }

    boolean speedrun() {
        return "speedrun".equalsIgnoreCase(mode);
    }

    int version;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("stronghold_finder.json");
    }

    void save() {
        try {
            Files.writeString(file(), GSON.toJson(this));
        } catch (Exception e) {
            // A failed save is only logged; the settings in memory stay as they are.
            StrongholdFinderClient.LOG.warn("Couldn't save {}: {}", file(), e.toString());
        }
    }

    static FinderConfig load() {
        Path file = file();
        try {
            if (Files.exists(file)) {
                FinderConfig c = GSON.fromJson(Files.readString(file), FinderConfig.class);
                // fromJson gives null for an empty file; defaults are then written over it.
                if (c != null) {
                    // Older configs with the former default sigma get the new one.
                    if (c.version < 2) {
                        // Exact comparison, so only the former default is replaced; any other
                        // value the user set is kept.
                        if (c.f3Sigma == 0.03) c.f3Sigma = AngleSolver.DEFAULT_SIGMA;
                        c.version = 2;
                        // Writing version 2 back makes the migration run only once.
                        Files.writeString(file, GSON.toJson(c));
                    }
                    return c;
                }
            }
            FinderConfig c = new FinderConfig();
            c.version = 2;
            Files.writeString(file, GSON.toJson(c));
            return c;
        } catch (Exception e) {
            StrongholdFinderClient.LOG.warn("Couldn't read {}: {}", file, e.toString());
            // On a read or parse error, defaults are used and the file is not overwritten.
            return new FinderConfig();
        }
    }
}
