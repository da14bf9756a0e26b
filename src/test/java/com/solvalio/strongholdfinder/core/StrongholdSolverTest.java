/*
 * Checks StrongholdSolver on exact eye lines under the vanilla rings. A single drop from an
 * off-grid spot pins down the cell, while one from a grid point leaves a whole line of cells.
 * Cells behind any line are ruled out. When nothing fits, the closest misses come back as a
 * fallback ordered by fit.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StrongholdSolverTest {
    private static final StrongholdRings VANILLA = StrongholdRings.vanilla();

    /** The exact line of an eye thrown from (x, z) that dropped 12 blocks towards (tx, tz). */
    static EyeLine drop(double x, double z, double tx, double tz) {
        // The end point is 12 blocks from the start, along the unit direction towards the target.
        double d = Math.hypot(tx - x, tz - z);
        return new EyeLine(x, z, x + (tx - x) / d * 12, z + (tz - z) / d * 12, true);
    }

    @Test
    void oneDropFromAnUnalignedSpotGivesTheStrongholdsCell() {
        var r = StrongholdSolver.solve(List.of(drop(40.123456, -30.987654, 1600, 800)), VANILLA);
        assertTrue(r.unique());
        assertEquals(1600, r.best().x());
        assertEquals(800, r.best().z());
    }

    @Test
    void oneDropFromAGridPointLeavesEveryCellOnTheLine() {
        // From (0, 0) towards (1600, 800), every cell on the line x = 2z that the rings allow
        // stays a candidate.
        var r = StrongholdSolver.solve(List.of(drop(0, 0, 1600, 800)), VANILLA);
        assertTrue(r.candidates().size() > 10);
        for (var c : r.candidates()) {
            assertEquals(2 * c.z(), c.x());
            assertTrue(VANILLA.possible(c.x(), c.z()));
        }
        // A second drop from elsewhere settles it.
        var two = StrongholdSolver.solve(List.of(drop(0, 0, 1600, 800), drop(300, -200, 1600, 800)), VANILLA);
        assertTrue(two.unique());
        assertEquals(1600, two.best().x());
    }

    @Test
    void cellsBehindALineAreNeverCandidates() {
        // The two lines point opposite ways along x, so only cells between their starts can lie
        // ahead of both.
        var forward = drop(2000.3, 0.7, 4000, 0.7);
        var backward = drop(2200.3, 100.7, 0, 100.7);
        var r = StrongholdSolver.solve(List.of(forward, backward), VANILLA);
        var all = new ArrayList<>(r.candidates());
        all.addAll(r.fallback());
        assertFalse(all.isEmpty());
        for (var c : all) {
            assertTrue(forward.along(c.x(), c.z()) > 0);
            assertTrue(backward.along(c.x(), c.z()) > 0);
        }
    }

    @Test
    void theClosestMissesStandInWhenNothingFits() {
        // From between the first two rings, looking outwards along the x axis, off the grid.
        var r = StrongholdSolver.solve(List.of(drop(3500.3, 0.7, 4000, 0.7)), VANILLA);
        // From 3500.3, between the first two rings, the line outwards along +x gives no candidate.
        // The five closest misses come back sorted by rising fit, and the first of them is the
        // best.
        assertTrue(r.none());
        assertEquals(5, r.fallback().size());
        assertEquals(r.fallback().get(0), r.best());
        for (int i = 1; i < 5; i++) assertTrue(r.fallback().get(i - 1).fit() <= r.fallback().get(i).fit());
        // A read line with a one-block lever also yields none.
        assertTrue(StrongholdSolver.solve(List.of(new EyeLine(0, 0, 1, 0, false)), VANILLA).none());
    }
}
