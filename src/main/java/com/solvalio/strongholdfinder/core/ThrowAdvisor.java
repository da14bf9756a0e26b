package com.solvalio.strongholdfinder.core;

import java.util.List;

/**
 * Tells the player where to stand for the next throw so that the remaining
 * candidates lie in clearly different directions and one throw can tell
 * them apart.
 */
public final class ThrowAdvisor {
    private ThrowAdvisor() {}

    /**
     * Shattered-throw angle unit; settles() compares separations against six times this value.
     */
    public static final double SHATTER_ANGLE = EyeLine.ROUNDING * Math.sqrt(2) * 1.05
            / ThrowAdvisor.SHATTER_LEVER;

    public static final double SHATTER_LEVER = 10.0;

    public static final double MARGIN = 3.0;

    /**
     * Smallest angle, as seen from the given position, between the
     * directions to any two candidates.
     */
    public static double minSeparation(List<StrongholdSolver.Candidate> cs, double x, double z) {
        // With fewer than two candidates no pair is compared and Double.MAX_VALUE is returned.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < cs.size(); i++) {
            double ai = Math.atan2(cs.get(i).z() - z, cs.get(i).x() - x);
            for (int j = i + 1; j < cs.size(); j++) {
                double aj = Math.atan2(cs.get(j).z() - z, cs.get(j).x() - x);
                // atan2 gives angles in (-π, π], so the raw difference can approach 2π; taking the
                // smaller of d and TAU - d wraps it, so bearings of 179° and -179° count as 2°
                // apart.
                double d = Math.abs(ai - aj);
                min = Math.min(min, Math.min(d, Math.TAU - d));
            }
        }
        return min;
    }

    public static boolean settles(List<StrongholdSolver.Candidate> cs, double x, double z) {
        // Zero or one candidate always settles, without computing any separation.
        return cs.size() < 2 || minSeparation(cs, x, z) > 6.0 * SHATTER_ANGLE;
    }

    public enum Direction { LEFT, RIGHT, FORWARD, BACK }

    public record Advice(boolean ready, Direction direction, int blocks, double x, double z) {}

    public static final int MAX_STEP = 64;

    /**
     * Walks outward one block at a time in the four directions relative to
     * the player's facing and returns the first position from which the
     * candidates separate. If none is found within MAX_STEP blocks, the
     * farthest step to the left is returned.
     */
    public static Advice advise(List<StrongholdSolver.Candidate> cs, double x, double z, float yawDeg) {
        if (settles(cs, x, z)) return new Advice(true, null, 0, x, z);

        double yaw = Math.toRadians(yawDeg);
        // Unit forward vector from the yaw: 0° gives (0, 1), i.e. +z, and 90° gives (-1, 0).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // Sideways first, then forward and back.
        double[][] dirs = { {fz, -fx}, {-fz, fx}, {fx, fz}, {-fx, -fz} };
        Direction[] names = { Direction.LEFT, Direction.RIGHT, Direction.FORWARD, Direction.BACK };

        for (int step = 1; step <= MAX_STEP; step++) {
            for (int d = 0; d < 4; d++) {
                // The direction vectors have unit length, so step is a distance in blocks.
                double nx = x + dirs[d][0] * step;
                double nz = z + dirs[d][1] * step;
                if (settles(cs, nx, nz)) return new Advice(false, names[d], step, nx, nz);
            }
        }
        // Reached only when no position within MAX_STEP settles; ready stays false.
        return new Advice(false, Direction.LEFT, MAX_STEP, x + dirs[0][0] * MAX_STEP, z + dirs[0][1] * MAX_STEP);
    }
}
