/*
 * Checks which positions SpotCheck counts as aligned to a simple block fraction.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpotCheckTest {

    @Test
    void simpleBlockFractionsAreAligned() {
        // Whole blocks, halves, quarters, tenths and 64ths all pass, even a million blocks out.
        assertTrue(SpotCheck.aligned(12, -7));
        assertTrue(SpotCheck.aligned(0.5, -12.25));
        assertTrue(SpotCheck.aligned(100.3, 5.7));
        assertTrue(SpotCheck.aligned(1.0 / 64, 3.0 / 64));
        assertTrue(SpotCheck.aligned(1_000_000.5, 0));
    }

    @Test
    void otherSpotsAreNot() {
        // Arbitrary decimals and 67ths do not pass.
        assertFalse(SpotCheck.aligned(40.123456, -30.987654));
        assertFalse(SpotCheck.aligned(1.0 / 67, 0));
        // Both coordinates must share a grid.
        assertFalse(SpotCheck.aligned(0.5, 0.123456));
    }
}
