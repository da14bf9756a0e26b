package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.AngleSolver;
import com.solvalio.strongholdfinder.core.F3Throw;
import com.solvalio.strongholdfinder.core.StrongholdRings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The F3-C workflow's rolling state: the throws recorded so far, the
 * solved result, and any planned throw spot computed off-thread.
 */
final class F3Session {
    private final List<F3Throw> throwsSoFar = new ArrayList<>();

    private AngleSolver.Result result;

    private volatile AngleSolver.Spot spot;
    private CompletableFuture<?> walkJob;
    private volatile int generation;

    List<F3Throw> throwsSoFar() {
        return throwsSoFar;
    }

    AngleSolver.Result result() {
        return result;
    }

    AngleSolver.Spot spot() {
        return spot;
    }

    synchronized void reset() {
        throwsSoFar.clear();
        result = null;
        spot = null;
        generation++;
    }

    /**
     * New line from the clipboard. Returns whether it was a throw; only
     * overworld readings are taken, and at most the last five are kept.
     */
    boolean onCopied(String clip, FinderConfig config) {
        F3Throw t = F3Throw.parse(clip);
        if (t == null || !t.overworld()) return false;
        // Drops the oldest reading so at most five are kept.
        if (throwsSoFar.size() >= AngleSolver.MAX_THROWS) throwsSoFar.remove(0);
        throwsSoFar.add(t);
        resolve(config);
        return true;
    }

    /**
     * Recompute the result. If it is not yet certain enough, the next throw
     * spot is planned in the background; stale plans are discarded.
     */
    synchronized void resolve(FinderConfig config) {
        // With no throws, the previous result and spot are left unchanged.
        if (throwsSoFar.isEmpty()) return;
        result = AngleSolver.solve(throwsSoFar, config.f3Sigma, StrongholdRings.vanilla());
        // Clears the old spot so it is not shown while the new plan is computed.
        spot = null;
        int gen = ++generation;
        double target = config.f3TargetNow(throwsSoFar.size());
        // f3TargetNow gives 0 once the throw budget is used, so no further plan is started after
        // that.
        if (result.best() != null && result.certainty() < target) {
            // The background job gets copies and locals, so later changes to the list, result or
            // config do not affect it.
            List<F3Throw> sofar = List.copyOf(throwsSoFar);
            AngleSolver.Result now = result;
            double sigma = config.f3Sigma;
            double full = config.f3Target;
            int budget = config.throwsBudget();
            walkJob = CompletableFuture.runAsync(() -> {
                AngleSolver.Spot sp = AngleSolver.plannedSpot(
                        sofar, now, sigma, full, budget, StrongholdRings.vanilla());
                // A later resolve or reset bumps generation, so a plan from an older job is
                // dropped instead of overwriting newer state; the lock keeps them from running
                // between the check and the store.
                synchronized (this) {
                    if (gen == generation) spot = sp;
                }
            });
        }
    }
}
