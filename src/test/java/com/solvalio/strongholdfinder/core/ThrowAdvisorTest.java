/*
 * Checks ThrowAdvisor. Given candidate cells and the player's position and yaw, it reports ready
 * when the cells already lie in distinct directions. Otherwise it names the first direction and
 * number of blocks to move so that another throw would tell the cells apart.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ThrowAdvisorTest {

    private static StrongholdSolver.Candidate cell(int x, int z) {
        return new StrongholdSolver.Candidate(x, z, 0, 0);
    }

    @Test
    void readyWhenTheCandidatesAlreadySeparate() {
        // Cells at 1600, 800 and -1600, 800 lie in clearly different directions from the origin,
        // and a single cell is ready as well.
        var a = ThrowAdvisor.advise(List.of(cell(1600, 800), cell(-1600, 800)), 0, 0, 0);
        assertTrue(a.ready());
        assertNull(a.direction());
        assertTrue(ThrowAdvisor.advise(List.of(cell(1600, 800)), 0, 0, 0).ready());
    }

    @Test
    void otherwiseTheFirstDirectionAndStepThatSeparatesThem() {
        // Cells in a row along +x, straight to the player's left when facing +z (yaw 0).
        var cs = List.of(cell(1600, 0), cell(1632, 0), cell(1664, 0));
        // Seen from 0.5, 0.5 the three cells differ in direction by almost nothing. Stepping along
        // +z spreads them apart, and blocks is the smallest such step, as the loop below checks
        // both forwards and backwards.
        var a = ThrowAdvisor.advise(cs, 0.5, 0.5, 0);
        assertFalse(a.ready());
        assertEquals(ThrowAdvisor.Direction.FORWARD, a.direction());
        assertEquals(0.5, a.x(), 1e-12);
        assertEquals(0.5 + a.blocks(), a.z(), 1e-12);
        assertTrue(ThrowAdvisor.settles(cs, a.x(), a.z()));
        for (int step = 1; step < a.blocks(); step++) {
            assertFalse(ThrowAdvisor.settles(cs, 0.5, 0.5 + step));
            assertFalse(ThrowAdvisor.settles(cs, 0.5, 0.5 - step));
        }
        // Facing +x (yaw -90), the same step is to the right.
        var turned = ThrowAdvisor.advise(cs, 0.5, 0.5, -90);
        assertEquals(ThrowAdvisor.Direction.RIGHT, turned.direction());
        assertEquals(a.blocks(), turned.blocks());
    }

    @Test
    void minSeparationWrapsAroundTheCircle() {
        // Measured as atan2(z, x), the two cells lie just either side of ±π. Their separation must
        // still come out as 2 atan(10/1000), about 1.15 degrees, rather than nearly a full turn.
        double sep = ThrowAdvisor.minSeparation(List.of(cell(-1000, 10), cell(-1000, -10)), 0, 0);
        assertEquals(2 * Math.atan2(10, 1000), sep, 1e-12);
    }
}
