package com.solvalio.strongholdfinder.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Finds the 16-block grid cells that fit all usable eye lines within their tolerance. */
public final class StrongholdSolver {

    private StrongholdSolver() {
    }

    /** A grid cell, its distance along the scanned line, and its fit: the worst side offset over tolerance (at most 1 fits). */
    public record Candidate(int x, int z, double distance, double fit) {
    }

    public record Result(List<Candidate> candidates, List<Candidate> fallback, List<EyeLine> lines) {

        public boolean unique() {
            return candidates.size() == 1;
        }

        public boolean none() {
            return candidates.isEmpty();
        }

        /** The best fitting candidate, or the closest miss if none fits. */
        public Candidate best() {
            return !candidates.isEmpty() ? candidates.get(0) : fallback.isEmpty() ? null : fallback.get(0);
        }
    }

    /** Scans the grid along the line with the smallest angle tolerance and checks each cell against every usable line. */
    public static Result solve(List<EyeLine> lines, StrongholdRings rings) {
        var usable = new ArrayList<EyeLine>();
        for (EyeLine l : lines) if (l.usable()) usable.add(l);
        if (usable.isEmpty()) return new Result(List.of(), List.of(), List.of());

        EyeLine walk = usable.get(0);
        // The smallest angle tolerance means the longest lever among inexact lines. Exact lines
        // all tie, so the first exact one is kept.
        for (EyeLine l : usable) if (l.angleTolerance() < walk.angleTolerance()) walk = l;

        // scan no farther than the nearest stronghold can lie from the origin
        double reach = rings.maxNearestDistance(walk.ox(), walk.oz());

        var fits = new ArrayList<Candidate>();
        var misses = new ArrayList<Candidate>();
        // the scanned line's tolerance at full reach, at least eight blocks
        double bandScan = Math.max(walk.tolerance(reach), 8.0);
        for (int[] p : gridNear(walk, reach, bandScan)) {
            double worst = 0;
            // Cells off every ring are still scored, but they can only end up as misses.
            boolean ok = rings.possible(p[0], p[1]);
            for (EyeLine l : usable) {
                double a = l.along(p[0], p[1]);
                // A cell at or behind any line's origin cannot fit that throw and is dropped
                // entirely.
                if (a <= 0) { worst = Double.MAX_VALUE; break; }
                // a cell farther than the nearest stronghold can lie from this line's origin is not possible
                if (Math.hypot(p[0] - l.ox(), p[1] - l.oz()) > rings.maxNearestDistance(l.ox(), l.oz())) ok = false;
                // Fit is the worst ratio over lines, so fit ≤ 1 means inside every line's
                // tolerance.
                worst = Math.max(worst, Math.abs(l.side(p[0], p[1])) / l.tolerance(a));
            }
            if (worst == Double.MAX_VALUE) continue; // behind a throw: impossible for any reading
            var c = new Candidate(p[0], p[1], walk.along(p[0], p[1]), worst);
            if (ok && worst <= 1) fits.add(c); else misses.add(c);
        }
        Comparator<Candidate> byFit = Comparator.comparingDouble(Candidate::fit);
        fits.sort(byFit);
        // Fallback is filled only when no cell fits.
        if (!fits.isEmpty()) return new Result(fits, List.of(), usable);
        misses.sort(byFit);
        // nothing fits: keep the closest misses
        return new Result(List.of(), misses.subList(0, Math.min(5, misses.size())), usable);
    }

    /** Grid cells (multiples of 16) within the band around the line, from its origin out to reach. */
    static List<int[]> gridNear(EyeLine l, double reach, double band) {
        var out = new ArrayList<int[]>();
        double ux = l.ux(), uz = l.uz();
        // scan along the axis the lever runs further along
        boolean alongX = Math.abs(ux) >= Math.abs(uz);
        // main-axis coordinates of the scanned segment's ends
        double m0 = alongX ? l.ox() : l.oz();
        double m1 = alongX ? l.ox() + ux * reach : l.oz() + uz * reach;
        // Padded by one cell at each end.
        int lo = (int) Math.floor(Math.min(m0, m1) / 16) - 1;
        int hi = (int) Math.ceil(Math.max(m0, m1) / 16) + 1;
        // Converts the perpendicular band into a span on the minor axis. The 1e-9 floor guards
        // against division by zero.
        double slopeBand = band / Math.max(Math.abs(alongX ? ux : uz), 1e-9);
        for (int g = lo; g <= hi; g++) {
            double major = g * 16.0;
            double t = alongX ? (major - l.ox()) / ux : (major - l.oz()) / uz;
            // t is distance along the line. Cells at or behind the origin are skipped, and up to
            // 32 blocks past reach are allowed.
            if (t <= 0 || t > reach + 32) continue;
            double minor = alongX ? l.oz() + uz * t : l.ox() + ux * t;
            int kLo = (int) Math.floor((minor - slopeBand) / 16);
            int kHi = (int) Math.ceil((minor + slopeBand) / 16);
            for (int k = kLo; k <= kHi; k++)
                out.add(alongX ? new int[]{g * 16, k * 16} : new int[]{k * 16, g * 16});
        }
        return out;
    }
}
