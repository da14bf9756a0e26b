package com.solvalio.strongholdfinder.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * When you only have yaw - no F3 coordinates.
 *
 * Every stronghold cell near the bearing of any throw is scored by how well
 * it explains all the throws so far: a Gaussian around each throw's yaw plus
 * a small flat share for a throw that slipped, times the stronghold density
 * of the cell's ring.
 *
 * {@link Result#certainty()} tells when to stop throwing, and
 * {@link #nextThrowSpot} suggests where to stand for the next ender eye.
 */
public final class AngleSolver {

    private AngleSolver() {
    }

    /** Variance added by rounding the yaw to hundredths of a degree. */
    private static final double ROUNDING_VAR = 0.01 * 0.01 / 12;

    /** How far from the bearing ray candidate cells are scanned (sigmas). */
    private static final double BAND_SIGMAS = 5.0;
    /** Weight share of a throw that slipped. */
    private static final double OUTLIER_SHARE = 0.05;
    /** Outlier spread in degrees either side of the yaw. */
    private static final double OUTLIER_SPREAD = 5.0;
    /** A throw more than this many sigmas off the best guess probably slipped. */
    private static final double MISMATCH_SIGMAS = 4.0;

    /** Throwing noise presets in degrees. */
    public static final double DEFAULT_SIGMA = 0.10;
    public static final double CAREFUL_SIGMA = 0.03;
    public static final double RELAXED_SIGMA = 0.20;
    public static final double LOOSE_SIGMA = 0.30;

    /** Fewest throws in a plan. */
    public static final int MIN_THROWS = 2;

    /** Most throws in a plan. */
    public static final int MAX_THROWS = 5;

    /** Factor the goal shrinks by for each throw still left after the next one. */
    private static final double GOAL_STEP = 0.5;

    /** Goal for the next throw of the run: the full target for the last throw of
     *  the budget, less for earlier ones; zero once the budget is spent. */
    public static double goalFor(double target, int throwsSoFar, int budget) {
        // Example: target 0.9 and budget 4. After one throw, left is 3 and the goal is 0.9 × 0.25
        // = 0.225. After three throws, left is 1 and the goal is the full 0.9.
        int left = budget - throwsSoFar;
        if (left <= 0) return 0;
        return target * Math.pow(GOAL_STEP, left - 1);
    }

    /** Whether another throw is wanted: there is a guess, its certainty is
     *  below the target and the budget is not spent. */
    public static boolean wantsThrow(Result r, double target, int throwsSoFar, int budget) {
        // A null result or a result with no guesses never asks for another throw.
        return r != null && r.best() != null
                && r.certainty() < target && throwsSoFar < budget;
    }

    public record Guess(int x, int z, double probability) {}

    public record Result(List<Guess> guesses, List<Integer> mismatched) {
        public Guess best() {
            return guesses.isEmpty() ? null : guesses.get(0);
        }

        /**
         * Which share of the probability stands within 16 blocks on each axis
         * of the best guess.
         */
        public double certainty() {
            if (guesses.isEmpty()) return 0;
            Guess b = guesses.get(0);
            double s = 0;
            for (Guess g : guesses) {
                if (near(g, b.x(), b.z())) s += g.probability();
            }
            // Capped at 1 because summed probabilities can creep just past 1 through rounding.
            return Math.min(1, s);
        }

        /** Probability of the best guess alone. */
        public double exactCertainty() {
            return guesses.isEmpty() ? 0 : guesses.get(0).probability();
        }
    }

    /**
     * Guesses sit on a 16-block grid, so this covers the guess's own cell and the eight cells
     * around it.
     */
    static boolean near(Guess g, int x, int z) {
        return Math.abs(g.x() - x) <= 16 && Math.abs(g.z() - z) <= 16;
    }

    public static Result solve(List<F3Throw> throwsSoFar, double sigma, StrongholdRings rings) {
        if (throwsSoFar.isEmpty())
            return new Result(List.of(), List.of());

        // Total spread in degrees is the throwing noise plus the spread of rounding to hundredths
        // (0.01²/12). Example: sigma 0.10 gives s ≈ 0.10004.
        double s = Math.sqrt(sigma * sigma + ROUNDING_VAR);
        // Each throw's density integrates to about 1 over the angle: 95% Gaussian plus a flat 0.05
        // / 10° = 0.005 per degree within ±5°.
        double gauss = (1 - OUTLIER_SHARE) / (s * Math.sqrt(2 * Math.PI));
        // a throw that slipped: flat density within OUTLIER_SPREAD degrees of its yaw
        double outlier = OUTLIER_SHARE / (2 * OUTLIER_SPREAD);

        // prior: strongholds per 16x16 cell in each ring
        double[] ringWeight = ringWeights(rings);

        // Scans from several throws overlap, so each cell is kept once.
        Set<Long> seen = new HashSet<>();
        var candidates = new ArrayList<int[]>();
        for (F3Throw t : throwsSoFar) {
            // only cells within the distance the nearest stronghold can lie from the throw
            double reach = rings.maxNearestDistance(t.x(), t.z());
            double yaw = Math.toRadians(t.yaw());
            // Direction (-sin, cos) follows the yaw convention of F3Throw.bearing. The 100-block
            // target gives the exact line a usable unit vector.
            var ray = new EyeLine(t.x(), t.z(), t.x() - Math.sin(yaw) * 100, t.z() + Math.cos(yaw) * 100, true);
            // Band is five sigmas of angle at full reach plus one cell. Example: s 0.1 and reach
            // 2000 give 0.00873 rad × 2000 + 16 ≈ 33.5 blocks.
            double band = Math.toRadians(BAND_SIGMAS * s) * reach + 16;
            for (int[] p : StrongholdSolver.gridNear(ray, reach, band)) {
                // gridNear scans up to 32 blocks past reach along the line, so cells are trimmed
                // back to the circle here.
                if (Math.hypot(p[0] - t.x(), p[1] - t.z()) > reach) continue;
                // Key puts x in the high 32 bits. z is masked to 32 unsigned bits so a negative z
                // does not sign-extend over x.
                if (!seen.add(((long) p[0] << 32) ^ (p[1] & 0xFFFFFFFFL))) continue;
                candidates.add(p);
            }
        }

        var weights = new ArrayList<double[]>(); // {x, z, weight}
        double total = 0;
        for (int[] p : candidates) {
            // Ring is chosen by distance from the world centre (0, 0). Cells outside every ring
            // get no weight.
            StrongholdRings.Ring ring = rings.ringAt(Math.hypot(p[0], p[1]));
            if (ring == null) continue;
            double w = ringWeight[ring.index()];
            for (F3Throw t : throwsSoFar) {
                // Weight is the ring prior times the product of every throw's density at this
                // cell's bearing.
                double d = F3Throw.angleDiff(t.yaw(), F3Throw.bearing(t.x(), t.z(), p[0], p[1]));
                double z = d / s;
                w *= gauss * Math.exp(-z * z / 2)
                        + (Math.abs(d) <= OUTLIER_SPREAD ? outlier : 0);
            }
            // With many throws or far-off bearings the product can underflow to 0, and such cells
            // are dropped.
            if (w <= 0) continue;
            weights.add(new double[]{p[0], p[1], w});
            total += w;
        }

        var guesses = new ArrayList<Guess>();
        // If every weight underflowed, the result is empty and no throw is flagged.
        if (total <= 0) return new Result(guesses, List.of());
        for (double[] w : weights) guesses.add(new Guess((int) w[0], (int) w[1], w[2] / total));
        // Sorted descending, so best() and certainty() rely on index 0 being the top guess.
        guesses.sort(Comparator.comparingDouble(Guess::probability).reversed());

        Guess best = guesses.get(0);
        var mismatched = new ArrayList<Integer>();
        for (int i = 0; i < throwsSoFar.size(); i++) {
            F3Throw t = throwsSoFar.get(i);
            double d = F3Throw.angleDiff(t.yaw(), F3Throw.bearing(t.x(), t.z(), best.x(), best.z()));
            // Holds indices into throwsSoFar, not throws.
            if (Math.abs(d) > MISMATCH_SIGMAS * s) mismatched.add(i);
        }
        // Only the top 64 are kept, but probabilities stay divided by the full total, so the kept
        // ones can sum below 1.
        return new Result(guesses.size() > 64 ? List.copyOf(guesses.subList(0, 64)) : guesses, mismatched);
    }

    /** A ring's strongholds per 16x16 cell - big ring, small chance. */
    private static double[] ringWeights(StrongholdRings rings) {
        double[] w = new double[rings.rings().size()];
        for (StrongholdRings.Ring r : rings.rings()) {
            // Ring area in 16x16 cells: π(R² − r²) / 256. Wider rings spread their count thinner.
            double area = Math.PI * (r.maxRadius() * r.maxRadius() - r.minRadius() * r.minRadius()) / 256.0;
            w[r.index()] = r.count() / area;
        }
        return w;
    }

    /**
     * How far to step sideways from the first throw before the second one:
     * returns {blocks, expected certainty} for the first step that reaches the
     * target, or {-maxBlocks, expected certainty of the last step} if none does.
     */
    public static double[] sidewaysForSecondThrow(F3Throw first, Result now, double sigma, double target,
                                                  int maxBlocks, StrongholdRings rings) {
        double yaw = Math.toRadians(first.yaw());
        // (cos, sin) is perpendicular to the forward direction (-sin, cos), so d moves sideways
        // only.
        double lx = Math.cos(yaw), lz = Math.sin(yaw);
        double last = 0;
        // Steps are 10, 20, …, 100, then 125, 150, … in 25-block steps.
        for (int d = 10; d <= maxBlocks; d += d < 100 ? 10 : 25) {
            double e = expectedCertainty(List.of(first), now, first.x() + lx * d, first.z() + lz * d, sigma, rings);
            // Keeps the last step tried, which is not necessarily the highest certainty.
            last = e;
            if (e >= target) return new double[]{d, e};
        }
        // A negative block count means no step reached the target.
        return new double[]{-maxBlocks, last};
    }

    /** Side offsets tried, in blocks. */
    private static final int[] SIDES = {0, 25, 50, 75, 100, 150, 200, 300, 400, 500, 650, 800, 1000, 1300, 1600};

    /** Furthest forward step, as a share of the near distance to the guesses. */
    private static final double MAX_FORWARD_SHARE = 0.75;
    /** Widest side step, as a share of the distance left to the guesses. */
    private static final double MAX_SIDE_SHARE = 0.6;

    /**
     * A standing spot for the next throw: offsets forward and sideways from the
     * last throw, its position, the expected certainty after throwing there and
     * whether that reaches the goal.
     */
    public record Spot(int forward, int side, double x, double z, double expected, boolean reached) {}

    /** Where to stand for the second throw. See {@link #nextThrowSpot}. */
    public static Spot secondThrowSpot(F3Throw first, Result now, double sigma, double target, StrongholdRings rings) {
        return nextThrowSpot(List.of(first), now, sigma, target, rings);
    }

    /**
     * Where to stand for the next throw: forward from the LAST throw and
     * sideways from its yaw - or, after more than one throw, from the direction
     * to the top guess.
     *
     * <p>Each spot is <em>simulated</em> with {@link #expectedCertainty}. For
     * every forward step the smallest side offset whose simulated certainty
     * reaches the goal is found by bisection, and among those the spot with the
     * least expected detour wins. If no spot reaches the goal, the one with the
     * highest expected certainty is returned.</p>
     */
    public static Spot nextThrowSpot(List<F3Throw> sofar, Result now, double sigma, double target, StrongholdRings rings) {
        Guess best = now.best();
        if (best == null || sofar.isEmpty()) return null;
        var last = sofar.get(sofar.size() - 1);
        // After one throw, the direction is that throw's yaw. After more, it is the bearing from
        // the last throw to the top guess.
        double yaw = Math.toRadians(sofar.size() == 1 ? last.yaw()
                : F3Throw.bearing(last.x(), last.z(), best.x(), best.z()));
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double lx = Math.cos(yaw), lz = Math.sin(yaw);

        var gs = now.guesses().subList(0, Math.min(32, now.guesses().size()));
        double near = nearDistance(gs, last);
        // Rounded down to hundreds. Example: near 1500 → 1125 → 1100, and step is max(100, 100) =
        // 100. When near is below about 134, only f = 0 is tried.
        int maxForward = (int) (near * MAX_FORWARD_SHARE / 100) * 100;
        int step = Math.max(100, maxForward / 8 / 100 * 100);

        // among forward offsets that reach the goal, take the one with the least detour
        Spot cheapest = null, closest = null;
        double cheapestDetour = Double.MAX_VALUE;
        for (int f = 0; f <= maxForward; f += step) {
            // widest side offset that still fits the distance left
            int lo = 0;
            int hi = SIDES.length - 1;
            while (hi > 1 && SIDES[hi] > MAX_SIDE_SHARE * (near - f)) hi--;
            // the widest spot is the most likely to clear the goal, so it is
            // the one kept when no spot reaches.
            Spot wide = spot(sofar, last, now, f, SIDES[hi], fx, fz, lx, lz, sigma, target, rings);
            if (closest == null || wide.expected() > closest.expected()) closest = wide;
            if (!wide.reached()) continue;
            Spot found = wide;
            // Bisection assumes reaching the goal holds for every wider offset. SIDES[0] is never
            // simulated, so the narrowest result is 25 blocks.
            while (hi - lo > 1) {
                int mid = (lo + hi) / 2;
                Spot sp = spot(sofar, last, now, f, SIDES[mid], fx, fz, lx, lz, sigma, target, rings);
                if (sp.reached()) { hi = mid; found = sp; } else lo = mid;
            }
            double d = detour(gs, last, found.x(), found.z());
            if (d < cheapestDetour) { cheapestDetour = d; cheapest = found; }
        }
        // Falls back to the widest spot with the highest expected certainty when nothing reaches.
        return cheapest != null ? cheapest : closest;
    }

    /**
     * A fixed recipe for the second throw: go forward a share of the distance
     * to the top guess, then sideways so that the rest of that distance is seen
     * at a fixed angle.
     */
    public static final double TWO_THROW_ANGLE = 30;
    public static final double TWO_THROW_FORWARD = 0.7;

    public static Spot twoThrowSpot(F3Throw first, Result now, double sigma, StrongholdRings rings) {
        Guess best = now.best();
        if (best == null) return null;
        double yaw = Math.toRadians(first.yaw());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double lx = Math.cos(yaw), lz = Math.sin(yaw);
        double dist = Math.hypot(best.x() - first.x(), best.z() - first.z());
        int forward = (int) Math.round(dist * TWO_THROW_FORWARD);
        // Example: dist 1000 → forward 700, side = 300 × tan 30° ≈ 173.
        int side = (int) Math.round((dist - forward) * Math.tan(Math.toRadians(TWO_THROW_ANGLE)));
        // Target 0 makes reached always true for this recipe.
        return spot(List.of(first), first, now, forward, side, fx, fz, lx, lz, sigma, 0, rings);
    }

    /**
     * Where the next throw should stand: the fixed two-throw recipe when the
     * budget is two and one throw is made, otherwise the simulated spot for
     * the next throw's goal.
     */
    public static Spot plannedSpot(List<F3Throw> sofar, Result now, double sigma, double target,
                                   int budget, StrongholdRings rings) {
        // No spot before the first throw or once the budget is used up.
        if (sofar.isEmpty() || sofar.size() >= budget) return null;
        if (budget <= MIN_THROWS && sofar.size() == 1)
            return twoThrowSpot(sofar.get(0), now, sigma, rings);
        return nextThrowSpot(sofar, now, sigma,
                goalFor(target, sofar.size(), budget), rings);
    }

    /** Distance from the throw within which the nearest 10% of the guesses' probability lies. */
    private static double nearDistance(List<Guess> gs, F3Throw from) {
        var ds = new ArrayList<double[]>();
        double total = 0;
        for (Guess g : gs) { ds.add(new double[]{Math.hypot(g.x() - from.x(), g.z() - from.z()), g.probability()}); total += g.probability(); }
        ds.sort(Comparator.comparingDouble(d -> d[0]));
        double acc = 0;
        // Returns 0 when there are no guesses.
        for (double[] d : ds) { acc += d[1]; if (acc >= 0.10 * total) return d[0]; }
        return ds.isEmpty() ? 0 : ds.get(ds.size() - 1)[0];
    }

    /** Walking distance via the given spot beyond the direct route, probability-weighted over the most probable guesses. */
    private static double detour(List<Guess> gs, F3Throw from, double x, double z) {
        double sum = 0, w = 0;
        double toSpot = Math.hypot(x - from.x(), z - from.z());
        for (Guess g : gs) {
            // Per guess, this is the extra length of going via the spot: never negative, by the
            // triangle inequality.
            sum += g.probability() * (toSpot + Math.hypot(g.x() - x, g.z() - z) - Math.hypot(g.x() - from.x(), g.z() - from.z()));
            w += g.probability();
        }
        return w == 0 ? toSpot : sum / w;
    }

    private static Spot spot(List<F3Throw> sofar, F3Throw from, Result now, int forward, int side,
                             double fx, double fz, double lx, double lz, double sigma, double target,
                             StrongholdRings rings) {
        double x = from.x() + fx * forward + lx * side;
        double z = from.z() + fz * forward + lz * side;
        double e = expectedCertainty(sofar, now, x, z, sigma, rings);
        // With target 0 every spot counts as reached.
        return new Spot(forward, side, x, z, e, e >= target);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * The certainty we'd have if the next throw stood at (x, z). For each of
     * the most probable guesses a throw from (x, z) towards it, plus throwing
     * noise, is added to {@code sofar} and solved; the certainty counts only
     * when the solver still picks that guess. Outcomes are weighted by how
     * plausible each guess is. Deterministic: a fixed seed keeps two identical
     * calls equal.
     */
    public static double expectedCertainty(List<F3Throw> sofar, Result now, double x, double z, double sigma, StrongholdRings rings) {
        // A fixed seed gives every candidate spot the same noise draws, so spots are compared on
        // equal terms.
        var rng = new Random(12345);
        int samples = 6; // throwing-noise samples per guess
        double acc = 0, wAcc = 0;
        // Up to 12 guesses × 6 samples, so each call runs as many as 72 full solves.
        var gs = now.guesses().subList(0, Math.min(12, now.guesses().size()));
        for (Guess g : gs) {
            for (int k = 0; k < samples; k++) {
                double yaw = F3Throw.bearing(x, z, g.x(), g.z()) + rng.nextGaussian() * sigma;
                yaw = round2(yaw); // the yaw as it would be read
                var with = new ArrayList<>(sofar);
                // Position is rounded as it would be read. A null dimension counts as overworld.
                with.add(new F3Throw(round2(x), round2(z), yaw, null));
                var r = solve(with, sigma, rings);
                Guess b = r.best();
                // A simulated outcome scores only if the solver lands within one cell of the guess
                // assumed true.
                acc += g.probability() * (b != null && near(g, b.x(), b.z()) ? r.certainty() : 0);
            }
            // Normalised by the probability mass of the sampled guesses, not by 1.
            wAcc += g.probability() * samples;
        }
        return wAcc == 0 ? 0 : acc / wAcc;
    }
}
