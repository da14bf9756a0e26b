/*
 * Holds the per-world state of the eye-throw workflow. The tracker hands each finished flight to
 * onThrow, which turns it into a line, adds it to the kept lines and solves them against the
 * vanilla rings, and the outcome becomes the stored state. tick must run every client tick, since
 * the tracker does its work there and onThrow is called from inside it.
 */
package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.EyeLine;
import com.solvalio.strongholdfinder.core.SpotCheck;
import com.solvalio.strongholdfinder.core.StrongholdRings;
import com.solvalio.strongholdfinder.core.StrongholdSolver;
import com.solvalio.strongholdfinder.core.ThrowAdvisor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Per-world eye-throw workflow state. Fed eye readings by {@link EyeTracker}
 * and solves after each throw.
 */
final class FinderSession {
    enum State { IDLE, IN_FLIGHT, FOUND, NEED_ANOTHER, SWITCHED, UNKNOWN }

    private final List<EyeLine> lines = new ArrayList<>();
    private StrongholdSolver.Result result;
    private State state = State.IDLE;
    private int throwsSeen;
    private boolean lastShattered;
    /**
     * The tracker returns early once a flight is complete, so onThrow runs once per flight.
     */
    final EyeTracker tracker = new EyeTracker(this::onThrow);

    /**
     * IN_FLIGHT is never stored; it is taken from the tracker and overrides the stored state while
     * an eye is unfinished.
     */
    State state() {
        return tracker.inFlight() ? State.IN_FLIGHT : state;
    }

    StrongholdSolver.Result result() {
        return result;
    }

    int throwsSeen() {
        return throwsSeen;
    }

    boolean lastShattered() {
        return lastShattered;
    }

    void reset() {
        lines.clear();
        result = null;
        state = State.IDLE;
        throwsSeen = 0;
        tracker.reset();
    }

    private void onThrow(EyeTracker.Flight f) {
        EyeLine line = f.line();
        // A line is not exact when no dropped item was matched and the eye's last seen position
        // was used instead.
        lastShattered = !line.exact();
        throwsSeen++;
        if (!line.usable()) {
            // An unusable line gives no bearing; only leave IDLE.
            if (state == State.IDLE) state = State.UNKNOWN;
            return;
        }
        lines.add(line);
        var r = StrongholdSolver.solve(lines, StrongholdRings.vanilla());
        boolean switched = false;
        // If the lines share no fitting stronghold, only the newest line is kept, and a unique
        // result from it is reported as SWITCHED rather than FOUND.
        if (r.none() && lines.size() > 1) {
            // No stronghold fits all lines; start over from the newest one.
            lines.clear();
            lines.add(line);
            r = StrongholdSolver.solve(lines, StrongholdRings.vanilla());
            switched = true;
        }
        result = r;
        state = r.unique() ? (switched ? State.SWITCHED : State.FOUND)
                : r.none() ? State.UNKNOWN : State.NEED_ANOTHER;
    }

    /**
     * Where to move for the next throw while another one is needed;
     * null otherwise.
     */
    ThrowAdvisor.Advice advice(LocalPlayer p) {
        if (state() != State.NEED_ANOTHER || result == null) return null;
        List<StrongholdSolver.Candidate> cs = result.candidates();
        // minSeparation compares every pair, so capping at 12 candidates limits each check to 66
        // pairs across up to 256 tried positions.
        return ThrowAdvisor.advise(cs.subList(0, Math.min(12, cs.size())), p.getX(), p.getZ(), p.getYRot());
    }

    static boolean roundSpot(LocalPlayer p) {
        return SpotCheck.aligned(p.getX(), p.getZ());
    }

    void tick(Minecraft mc) {
        tracker.tick(mc);
    }
}
