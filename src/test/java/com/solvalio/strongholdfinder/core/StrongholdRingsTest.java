/*
 * Checks the ring layout of StrongholdRings: how many strongholds each ring holds, its radii in
 * blocks, which ring a distance falls in, and how far away the nearest stronghold can be from a
 * given spot.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class StrongholdRingsTest {

    @Test
    void vanillaLaysOut128StrongholdsInGrowingRings() {
        var rings = StrongholdRings.vanilla().rings();
        // The vanilla counts add up to 128.
        assertEquals(List.of(3, 6, 10, 15, 21, 28, 36, 9), rings.stream().map(StrongholdRings.Ring::count).toList());
        // The first ring: 88 to 168 chunks, widened by the diagonal shift.
        assertEquals(1408, rings.get(0).nominalMin());
        // 168 chunks times 16 gives 2688 blocks.
        assertEquals(2688, rings.get(0).nominalMax());
        assertEquals(1408 - StrongholdRings.CORNER_SHIFT, rings.get(0).minRadius(), 1e-9);
    }

    @Test
    void ringAtFindsTheRingOrNoneBetweenThem() {
        var vanilla = StrongholdRings.vanilla();
        // 2000 and 5000 lie inside the first and second rings. 3500, between them, and 500, inside
        // the first ring, belong to no ring.
        assertEquals(0, vanilla.ringAt(2000).index());
        assertEquals(1, vanilla.ringAt(5000).index());
        assertNull(vanilla.ringAt(3500));
        assertNull(vanilla.ringAt(500));
    }

    @Test
    void maxNearestDistanceFromTheCentreIsTheFirstRingsOuterEdge() {
        // At the centre the nearest stronghold may lie anywhere on the first ring, so the bound is
        // its outer edge plus CORNER_SHIFT plus 24.
        assertEquals(2688 + StrongholdRings.CORNER_SHIFT + 24, StrongholdRings.vanilla().maxNearestDistance(0, 0), 1e-9);
        // Standing on the first ring, a stronghold is at most half a step of the ring away in angle.
        double r = 2000, step = 2 * Math.PI / 3;
        // With three strongholds the step is 120 degrees, so the worst case is 60 degrees round,
        // at the outer edge of 2688.
        double far = Math.hypot(2688 * Math.cos(step / 2) - r, 2688 * Math.sin(step / 2));
        assertEquals(far + StrongholdRings.CORNER_SHIFT + 24, StrongholdRings.vanilla().maxNearestDistance(r, 0), 1e-6);
    }

    @Test
    void otherGeneratorSettingsLayOutTheirOwnRings() {
        // The counts 4, 8 and 8 add up to the third argument, 20.
        var rings = new StrongholdRings(64, 4, 20).rings();
        assertEquals(List.of(4, 8, 8), rings.stream().map(StrongholdRings.Ring::count).toList());
        // The last ring holds fewer strongholds than its spread, so a gap is left open.
        assertEquals(9, rings.get(2).spread());
        assertEquals(2 * Math.PI / 9, rings.get(2).maxAngleToNearest(), 1e-12);
        // These evaluate to (256 - 80) * 16 = 2816 and (256 + 384 + 80) * 16 = 11520.
        assertEquals((4 * 64 - 80) * 16, rings.get(0).nominalMin());
        assertEquals((4 * 64 + 6 * 64 + 80) * 16, rings.get(1).nominalMax());
    }
}
