/*
 * Checks how F3Throw parses copied F3+C teleport commands, and the yaw arithmetic that the solvers
 * rely on.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class F3ThrowTest {

    @Test
    void parseReadsTheCopiedLineWithTextAroundIt() {
        // The command is found inside the surrounding text and the dimension is lowercased. x and
        // z are read on either side of the height 64, and the yaw is kept while the pitch is
        // dropped.
        var t = F3Throw.parse("  copied: /execute in Minecraft:Overworld run tp @s 100.50 64.00 -200.25 -45.30 12.00 ok");
        assertEquals(new F3Throw(100.5, -200.25, -45.3, "minecraft:overworld"), t);
        assertTrue(t.overworld());
        assertFalse(F3Throw.parse("/execute in minecraft:the_nether run tp @s 1 2 3 4 5").overworld());
    }

    @Test
    void parseRefusesOtherText() {
        assertNull(F3Throw.parse(null));
        assertNull(F3Throw.parse("hello"));
        // A number with two dots makes the whole line fail to parse.
        assertNull(F3Throw.parse("/execute in minecraft:overworld run tp @s 1.2.3 64 5 6 7"));
    }

    @Test
    void angleDiffFoldsIntoHalfOpenCircle() {
        // The difference a minus b is folded into (-180, 180]. For example, 179 minus -179 is 358,
        // which folds to -2; exactly 180 either way stays 180; and 730 folds to 10.
        assertEquals(-2, F3Throw.angleDiff(179, -179), 1e-12);
        assertEquals(2, F3Throw.angleDiff(-179, 179), 1e-12);
        assertEquals(180, F3Throw.angleDiff(0, 180), 1e-12);
        assertEquals(180, F3Throw.angleDiff(180, 0), 1e-12);
        assertEquals(10, F3Throw.angleDiff(730, 0), 1e-12);
    }

    @Test
    void bearingFollowsMinecraftsYaw() {
        // Yaw 0 faces +z, 90 faces -x and -90 faces +x.
        assertEquals(0, F3Throw.bearing(0, 0, 0, 10), 1e-12);
        assertEquals(90, F3Throw.bearing(0, 0, -10, 0), 1e-12);
        assertEquals(-90, F3Throw.bearing(0, 0, 10, 0), 1e-12);
    }
}
