/*
 * Checks EyeLine, a line from (x, z) to (tx, tz) that is marked either exact or read. The tests
 * cover when the line is long enough to use, its signed distances across and along it, and how
 * much error each kind of line tolerates.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EyeLineTest {

    @Test
    void usableNeedsALongEnoughLever() {
        // An exact line needs only a nonzero lever, while a read one fails at 1.5 blocks and
        // passes at 2.5.
        assertTrue(new EyeLine(0, 0, 0, 0.01, true).usable());
        assertFalse(new EyeLine(0, 0, 0, 0, true).usable());
        assertFalse(new EyeLine(0, 0, 0, 1.5, false).usable());
        assertTrue(new EyeLine(0, 0, 0, 2.5, false).usable());
    }

    @Test
    void sideAndAlongMeasureFromTheLever() {
        // The lever from (10, 10) to (10, 20) points along +z, so its yaw is 0. Points towards +x
        // get a positive side, and points before the start get a negative along.
        var line = new EyeLine(10, 10, 10, 20, true);
        assertEquals(1, line.side(11, 15), 1e-12);
        assertEquals(-1, line.side(9, 15), 1e-12);
        assertEquals(0, line.side(10, 500), 1e-12);
        assertEquals(-5, line.along(10, 5), 1e-12);
        assertEquals(0, line.yaw(), 1e-12);
    }

    @Test
    void toleranceIsFixedForExactLinesAndGrowsWithDistanceForReadOnes() {
        assertEquals(EyeLine.EXACT_TOLERANCE, new EyeLine(0, 0, 10, 0, true).tolerance(5000));
        var read = new EyeLine(0, 0, 10, 0, false);
        // A read line's tolerance is ROUNDING times 1.05 at the start, and three times that 10
        // blocks ahead of or behind the start on a 10-block lever.
        double perp = EyeLine.ROUNDING * 1.05;
        assertEquals(perp, read.tolerance(0), 1e-15);
        assertEquals(3 * perp, read.tolerance(10), 1e-15);
        assertEquals(3 * perp, read.tolerance(-10), 1e-15);
        // A diagonal lever carries the rounding of both axes.
        var diagonal = new EyeLine(0, 0, 10, 10, false);
        assertEquals(perp * Math.sqrt(2), diagonal.tolerance(0), 1e-15);
    }
}
