package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.EyeLine;

import java.util.ArrayDeque;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Measures a throw by watching the eye's entity: the spawn position is the
 * origin; the item the eye dropped, or else its last seen position, is the
 * end point. Drops are matched to the eye by position and time.
 */
final class EyeTracker {
    static final class Flight {
        final int eyeId;
        final double ox, oz;
        double lastX, lastZ;
        boolean gone;
        int ticksSinceGone;
        Double dropX, dropZ;

        Flight(int eyeId, double ox, double oz) {
            this.eyeId = eyeId;
            this.ox = ox;
            this.oz = oz;
            this.lastX = ox;
            this.lastZ = oz;
        }

        /**
         * Complete once the eye is gone and either a drop was matched or more than DROP_WAIT ticks
         * have passed since then.
         */
        boolean complete() {
            return gone && (dropX != null || ticksSinceGone > DROP_WAIT);
        }

        EyeLine line() {
            return dropX != null
                    ? new EyeLine(ox, oz, dropX, dropZ, true)
                    : new EyeLine(ox, oz, lastX, lastZ, false);
        }
    }

    /** How long to wait for the item after the eye despawns (ticks). */
    private static final int DROP_WAIT = 10;
    /** Only eyes spawning this close to the player count as own throws. */
    private static final double OWN_THROW = 4.0;
    /** Drop-to-landing distance tolerance (blocks). */
    private static final double DROP_MATCH = 1.5;

    private final Consumer<Flight> onComplete;
    private final ArrayDeque<double[]> itemSpawns = new ArrayDeque<>(); // id, x, z, tick
    private Flight eye;
    private long tick;

    EyeTracker(Consumer<Flight> onComplete) {
        this.onComplete = onComplete;
    }

    boolean inFlight() {
        return eye != null && !eye.complete();
    }

    /**
     * Starts a flight for an eye spawning next to the player and records
     * item entity spawns for later matching.
     */
    void onEntityLoad(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Vec3 pos = entity.getPositionCodec().getBase();
        if (entity instanceof EyeOfEnder) {
            if (Math.hypot(pos.x - mc.player.getX(), pos.z - mc.player.getZ()) > OWN_THROW) return;
            // A new eye near the player replaces any current flight, finished or not.
            eye = new Flight(entity.getId(), pos.x, pos.z);
        } else if (entity instanceof ItemEntity) {
            // Entity ids are ints, which a double holds exactly; only the newest 64 spawns are
            // kept.
            itemSpawns.addLast(new double[]{entity.getId(), pos.x, pos.z, tick});
            while (itemSpawns.size() > 64) itemSpawns.removeFirst();
        }
    }

    void tick(Minecraft mc) {
        // Counts even with no flight, so spawn timestamps stay comparable.
        tick++;
        Flight f = eye;
        if (f == null || f.complete() || mc.level == null) return;

        Entity e = mc.level.getEntity(f.eyeId);
        if (!(e instanceof EyeOfEnder) || e.isRemoved()) {
            f.gone = true;
            f.ticksSinceGone++;
            // Look for an item that spawned near the last eye position
            // around the time the eye disappeared.
            for (double[] s : itemSpawns) {
                // The cutoff stays fixed during the wait because tick and ticksSinceGone grow
                // together: for a disappearance first seen at tick 100, only spawns from tick 97
                // on are considered.
                if (s[3] < tick - f.ticksSinceGone - 2) continue;
                if (Math.hypot(s[1] - f.lastX, s[2] - f.lastZ) <= DROP_MATCH) {
                    Entity item = mc.level.getEntity((int) s[0]);
                    // Accept it unless it is still a loaded item of another kind.
                    if (!(item instanceof ItemEntity ie)
                            || (ie.getItem().isEmpty() || ie.getItem().is(Items.ENDER_EYE))) {
                        f.dropX = s[1];
                        f.dropZ = s[2];
                        break;
                    }
                }
            }
            // Fires at most once per flight, because later ticks return early on a complete
            // flight.
            if (f.complete()) onComplete.accept(f);
            return;
        }
        // lastX and lastZ change only while the eye entity is present; they become the end point
        // if no drop is matched.
        Vec3 now = e.getPositionCodec().getBase();
        f.lastX = now.x;
        f.lastZ = now.z;
    }

    void reset() {
        eye = null;
        itemSpawns.clear();
    }
}
