package com.solvalio.strongholdfinder.core;

/**
 * A bearing line from an origin point (ox, oz) through a target point (tx, tz).
 *
 * <p>An {@code exact} line is taken as precise; otherwise both points are
 * coordinate readings that carry rounding of up to {@link #ROUNDING}.</p>
 */
public record EyeLine(double ox, double oz, double tx, double tz, boolean exact) {

    /** Rounding of a coordinate reading, in blocks. */
    public static final double ROUNDING = 0.0001220703125;
    /** Side tolerance of an exact line. */
    public static final double EXACT_TOLERANCE = 1e-06;
    /** Shortest usable lever of a line that is not exact. */
    public static final double MIN_LEVER = 2.0;

    public double lever() {
        return Math.hypot(tx - ox, tz - oz);
    }

    /**
     * Whether the lever is long enough to give a bearing: an exact line only
     * drops the degenerate zero-length lever.
     */
    public boolean usable() {
        // Even exact lines need a nonzero lever, since ux and uz divide by it.
        return lever() >= (exact ? 0.001 : MIN_LEVER);
    }

    /** Unit vector of the lever. */
    public double ux() {
        return (tx - ox) / lever();
    }

    public double uz() {
        return (tz - oz) / lever();
    }

    /** Signed perpendicular distance of {@code (x, z)} from the lever; zero on it. */
    public double side(double x, double z) {
        double wx = x - ox, wz = z - oz;
        return wx * uz() - wz * ux();
    }

    /** How far {@code (x, z)} lies from the origin point along the lever. Behind it is negative. */
    public double along(double x, double z) {
        return (x - ox) * ux() + (z - oz) * uz();
    }

    /**
     * How far off the lever a point at that distance along it may lie and
     * still fit. Rounding is summed over both axes and grows with the distance
     * relative to the lever.
     */
    public double tolerance(double along) {
        if (exact) return EXACT_TOLERANCE;
        // Rounding on both axes projected across the line, with 5% margin.
        double perp = ROUNDING * (Math.abs(ux()) + Math.abs(uz())) * 1.05;
        // Grows linearly by twice perp a lever: both points' rounding levers out past the target.
        return perp + 2 * perp * Math.abs(along) / lever();
    }

    /** The angle the lever may be off by through rounding. */
    public double angleTolerance() {
        return exact ? EXACT_TOLERANCE / 1000 : ROUNDING * Math.sqrt(2) * 1.05 / lever();
    }

    /** The yaw that points from the origin point to the target point. */
    public double yaw() {
        // Same convention as F3Throw.bearing.
        return Math.toDegrees(Math.atan2(-(tx - ox), tz - oz));
    }
}
