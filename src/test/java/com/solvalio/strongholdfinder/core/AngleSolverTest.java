/*
 * Checks AngleSolver with throws built from exact bearings towards the stronghold at 1600, 800
 * under the vanilla rings and a sigma of 0.1. solve turns the readings into ranked guesses with a
 * certainty. goalFor and wantsThrow weigh that certainty against a target and a throw budget.
 * plannedSpot, twoThrowSpot, secondThrowSpot and sidewaysForSecondThrow then choose where the next
 * throw should be made.
 */
package com.solvalio.strongholdfinder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AngleSolverTest {
    private static final StrongholdRings VANILLA = StrongholdRings.vanilla();

    /** A throw read at (x, z) towards the stronghold at 1600, 800, its yaw off by {@code slip}. */
    private static F3Throw towards(double x, double z, double slip) {
        // The slip is added to the exact bearing first, and AngleSolver.round2 is applied to the
        // sum.
        return new F3Throw(x, z, AngleSolver.round2(F3Throw.bearing(x, z, 1600, 800) + slip), "minecraft:overworld");
    }

    /**
     * Two throws from spots well apart and off the block grid, whose lines cross at the target.
     */
    private static final F3Throw FIRST = towards(100.3, 200.7, 0);
    private static final F3Throw SECOND = towards(700.3, -600.7, 0);

    @Test
    void solvePutsTheTopGuessOnTheCellTheThrowsPointAt() {
        var one = AngleSolver.solve(List.of(FIRST), 0.1, VANILLA);
        var two = AngleSolver.solve(List.of(FIRST, SECOND), 0.1, VANILLA);
        assertEquals(1600, two.best().x());
        assertEquals(800, two.best().z());
        assertTrue(two.certainty() > 0.9);
        assertTrue(two.certainty() > one.certainty());
        // exactCertainty is the top guess's own probability, and certainty may be larger but never
        // smaller.
        assertEquals(two.best().probability(), two.exactCertainty());
        assertTrue(two.exactCertainty() <= two.certainty());
        assertTrue(two.mismatched().isEmpty());
        // An empty list of throws gives an empty list of guesses rather than an error.
        assertTrue(AngleSolver.solve(List.of(), 0.1, VANILLA).guesses().isEmpty());
    }

    @Test
    void aThrowThatSlippedIsListedAsMismatched() {
        // A third throw whose yaw is 3 degrees off still leaves the top guess at 1600, 800, and
        // its index 2 is reported as mismatched.
        var r = AngleSolver.solve(List.of(FIRST, SECOND, towards(-300.3, 900.1, 3)), 0.1, VANILLA);
        assertEquals(1600, r.best().x());
        assertEquals(List.of(2), r.mismatched());
    }

    @Test
    void goalAndWantsThrowFollowTheBudget() {
        // With target 0.9 and a budget of four, one throw asks for 0.225, a quarter of the target.
        // Three throws ask for the full 0.9, and four leave no goal.
        assertEquals(0.225, AngleSolver.goalFor(0.9, 1, 4), 1e-12);
        assertEquals(0.9, AngleSolver.goalFor(0.9, 3, 4), 1e-12);
        assertEquals(0, AngleSolver.goalFor(0.9, 4, 4));
        var one = AngleSolver.solve(List.of(FIRST), 0.1, VANILLA);
        assertTrue(AngleSolver.wantsThrow(one, 0.95, 1, 3));
        assertFalse(AngleSolver.wantsThrow(one, 0.95, 3, 3));
        // No throw is wanted once the target equals the certainty already reached, once all three
        // budgeted throws are used, or when there is no result.
        assertFalse(AngleSolver.wantsThrow(one, one.certainty(), 1, 3));
        assertFalse(AngleSolver.wantsThrow(null, 0.95, 1, 3));
    }

    @Test
    void plannedSpotTakesTheRecipeForTwoThrowsAndTheSimulatedSpotOtherwise() {
        var one = AngleSolver.solve(List.of(FIRST), 0.1, VANILLA);
        // With a budget of two the plan is the fixed recipe: forward is the distance from the
        // first throw to the top guess times TWO_THROW_FORWARD, rounded.
        var recipe = AngleSolver.plannedSpot(List.of(FIRST), one, 0.1, 0.95, 2, VANILLA);
        double dist = Math.hypot(one.best().x() - FIRST.x(), one.best().z() - FIRST.z());
        assertEquals(Math.round(dist * AngleSolver.TWO_THROW_FORWARD), recipe.forward());
        assertEquals(AngleSolver.twoThrowSpot(FIRST, one, 0.1, VANILLA), recipe);

        double goal = AngleSolver.goalFor(0.95, 1, 3);
        // With a budget of three the simulated spot for the interim goal is used, and it reports
        // reaching that goal.
        var planned = AngleSolver.plannedSpot(List.of(FIRST), one, 0.1, 0.95, 3, VANILLA);
        assertEquals(AngleSolver.secondThrowSpot(FIRST, one, 0.1, goal, VANILLA), planned);
        assertTrue(planned.reached());
        assertTrue(planned.expected() >= goal);

        // There is no plan without a throw, or once both budgeted throws are in.
        assertNull(AngleSolver.plannedSpot(List.of(), one, 0.1, 0.95, 3, VANILLA));
        assertNull(AngleSolver.plannedSpot(List.of(FIRST, SECOND), one, 0.1, 0.95, 2, VANILLA));
    }

    @Test
    void sidewaysForSecondThrowTakesTheFirstStepThatReachesTheTarget() {
        var one = AngleSolver.solve(List.of(FIRST), 0.1, VANILLA);
        // A target of 0.99 is out of reach within 30 blocks, so the step comes back negated as -30
        // together with the certainty found there.
        double[] none = AngleSolver.sidewaysForSecondThrow(FIRST, one, 0.1, 0.99, 30, VANILLA);
        assertEquals(-30, none[0]);
        double yaw = Math.toRadians(FIRST.yaw());
        // The point lies 30 blocks along (cos yaw, sin yaw), which is at right angles to the
        // Minecraft facing (-sin yaw, cos yaw).
        double at30 = AngleSolver.expectedCertainty(List.of(FIRST), one,
                FIRST.x() + Math.cos(yaw) * 30, FIRST.z() + Math.sin(yaw) * 30, 0.1, VANILLA);
        assertEquals(at30, none[1], 1e-12);
        // When the target is set to exactly what 30 blocks gives, a positive step of at most 30 is
        // found whose certainty meets it.
        double[] hit = AngleSolver.sidewaysForSecondThrow(FIRST, one, 0.1, at30, 30, VANILLA);
        assertTrue(hit[0] > 0 && hit[0] <= 30);
        assertTrue(hit[1] >= at30);
    }
}
