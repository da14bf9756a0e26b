package com.solvalio.strongholdfinder.core;

/**
 * Checks whether a position lies on a grid of simple block fractions.
 */
public final class SpotCheck {

    private SpotCheck() {
    }

    /** The finest grid tried: 1/64 of a block. */
    public static final int MAX_DENOMINATOR = 64;

    /**
     * Whether both coordinates are whole multiples of 1/m for some m up to
     * {@link #MAX_DENOMINATOR}.
     */
    public static boolean aligned(double x, double z) {
        // Returns on the first, coarsest grid that fits both coordinates.
        for (int m = 1; m <= MAX_DENOMINATOR; m++) {
            if (nearInteger(x * m) && nearInteger(z * m)) return true;
        }
        return false;
    }

    /** Tolerance of the integer test, relative for large values. */
    private static final double EPS = 1e-7;

    private static boolean nearInteger(double v) {
        // Tolerance is fixed up to |v| = 10000, then relative. At v = 1e6 it is 1e-5.
        return Math.abs(v - Math.rint(v)) < EPS * Math.max(1, Math.abs(v) / 10000);
    }
}
