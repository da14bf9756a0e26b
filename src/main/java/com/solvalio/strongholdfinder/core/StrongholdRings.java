package com.solvalio.strongholdfinder.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Where strongholds may exist in a world: the rings laid out from the
 * generator's distance, spread and count settings.
 */
public final class StrongholdRings {

    /** How far a stronghold may sit from its nominal position on each axis. */
    public static final double CORNER_SHIFT_PER_AXIS = 128.0;

    public record Ring(int index, int count, int spread, double minRadius, double maxRadius,
                       double nominalMin, double nominalMax) {

        /**
         * The largest angle, seen from the world's centre, between a point of
         * the ring and the nearest stronghold on it, with strongholds one step
         * apart: half of the larger of one step and the remaining gap.
         */
        public double maxAngleToNearest() {
            double step = 2 * Math.PI / spread;
            // Gap is what a ring with fewer strongholds than spread leaves open. Example: count 3,
            // spread 3 gives step 120°, gap 120° and a result of 60°.
            double gap = 2 * Math.PI - (count - 1) * step;
            return Math.max(step, gap) / 2;
        }
    }

    /** {@link #CORNER_SHIFT_PER_AXIS} on both axes at once. */
    public static final double CORNER_SHIFT = CORNER_SHIFT_PER_AXIS * Math.sqrt(2);

    private final List<Ring> rings;

    public StrongholdRings(int distance, int spread, int count) {
        var out = new ArrayList<Ring>();
        int index = 0;
        int inRing = 0;
        for (int i = 0; i < count; i++) {
            boolean last = i == count - 1;
            // A ring closes when it holds spread strongholds or the count runs out.
            if (++inRing == spread || last) {
                // ring centre and half width in chunks
                double centre = 4 * distance + distance * index * 6.0;
                double half = distance * 2.5 / 2;
                double nMin = (centre - half) * 16;
                double nMax = (centre + half) * 16;
                // Widened on both edges by the diagonal shift; the inner edge is never below 0.
                out.add(new Ring(index, inRing, spread, Math.max(0, nMin - CORNER_SHIFT), nMax + CORNER_SHIFT,
                        nMin, nMax));
                if (last) break;
                index++;
                inRing = 0;
                // more strongholds per ring further out, never more than are left
                spread += 2 * spread / (index + 1);
                spread = Math.min(spread, count - i);
            }
        }
        this.rings = List.copyOf(out);
    }

    /**
     * 128 strongholds, first ring of 3.
     */
    private static final StrongholdRings VANILLA = new StrongholdRings(32, 3, 128);

    public static StrongholdRings vanilla() {
        return VANILLA;
    }

    public List<Ring> rings() {
        return rings;
    }

    /** The ring {@code radius} falls on, or null if no stronghold can stand there. */
    public Ring ringAt(double radius) {
        // The first ring in order whose widened range holds the radius wins.
        for (var r : rings) if (radius >= r.minRadius() && radius <= r.maxRadius()) return r;
        return null;
    }

    public boolean possible(double x, double z) {
        return ringAt(Math.hypot(x, z)) != null;
    }

    /**
     * How far from {@code (px, pz)} the nearest stronghold can lie at most:
     * for each ring the farthest its nearest stronghold can be, and the
     * smallest of those over all rings.
     */
    public double maxNearestDistance(double px, double pz) {
        double r = Math.hypot(px, pz);
        double best = Double.MAX_VALUE;
        for (var ring : rings) {
            double cos = Math.cos(ring.maxAngleToNearest());
            double far = 0;
            for (double rho : new double[]{ring.nominalMin(), ring.nominalMax()})
                // clamped at zero against rounding below zero
                far = Math.max(far, Math.sqrt(Math.max(0, r * r + rho * rho - 2 * r * rho * cos)));
            // Adds the diagonal shift plus a 24-block margin. The smallest over rings counts
            // because every ring holds strongholds.
            best = Math.min(best, far + CORNER_SHIFT + 24);
        }
        return best;
    }
}
