/*
 * Builds the top-left HUD panel each frame as a list of rows and then measures and paints it.
 * render resets the shared colours first, because every row builder reads them. It then hands the
 * rows to either the exact-mode or the speedrun builder and, in the full view, puts a header on
 * top. draw then wraps plain text rows, sizes the panel and paints the rows. The builders share
 * the static view and seenThrows state, so a new throw in either mode can switch the panel to the
 * full view.
 */
package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.AngleSolver;
import com.solvalio.strongholdfinder.core.StrongholdSolver;
import com.solvalio.strongholdfinder.core.ThrowAdvisor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The top-left HUD panel, tinted with the current workshop look. It shows the
 * pinned stronghold (or, in speedrun mode while certainty is still low, the
 * spot to throw from next) and, in the full view, the session readout.
 * With symbols enabled, text rows are replaced by icons and short marks.
 */
final class HudOverlay {
    /** The cycled views: pin and readout, pin alone, or hidden. */
    enum View { FULL, PIN, OFF }

    /**
     * Layout sizes in GUI pixels: the screen margin, inner padding, the cap on wrap width, the
     * square icon cell, and the gap between segments, which is also added to each composite row's
     * height.
     */
    private static final int MARGIN = 4;
    private static final int PAD = 3;
    private static final int MAX_WIDTH = 190;
    private static final int ICON = 12;
    private static final int GAP = 2;

    /**
     * Sprite identifiers in the mod's namespace, drawn with blitSprite in drawRow.
     */
    private static final Identifier ARROW =
            Identifier.fromNamespaceAndPath("stronghold_finder", "hud/arrow");
    private static final Identifier PIN =
            Identifier.fromNamespaceAndPath("stronghold_finder", "hud/pin");
    private static final Identifier FEET =
            Identifier.fromNamespaceAndPath("stronghold_finder", "hud/feet");

    /**
     * Stacks are created once and reused every frame for the item icons.
     */
    private static final ItemStack EYE = new ItemStack(Items.ENDER_EYE);
    private static final ItemStack OVERWORLD = new ItemStack(Items.GRASS_BLOCK);
    private static final ItemStack NETHER = new ItemStack(Items.NETHERRACK);

    /** One inline piece of a row: text or an icon. */
    private sealed interface Seg permits Txt, Icon, Arrow, Pin, Feet {}
    /**
     * Each text segment carries its own colour. An arrow's degrees are relative to the player's
     * facing, as computed by relative.
     */
    private record Txt(Component text, int color) implements Seg {}
    private record Icon(ItemStack stack) implements Seg {}
    private record Arrow(float degrees, int color) implements Seg {}
    private record Pin() implements Seg {}
    private record Feet() implements Seg {}
    private record Row(List<Seg> segs) {
        static Row of(Seg... segs) { return new Row(List.of(segs)); }
        static Row text(Component c, int color) { return of(new Txt(c, color)); }
        /** A single-text row wraps to the panel width; composites stay on one line. */
        boolean wrappable() { return segs.size() == 1 && segs.get(0) instanceof Txt; }
    }

    /**
     * Not private: cycleView changes it, and the mode builders also force FULL when a new throw
     * arrives. It starts on the pin-only view.
     */
    static View view = View.PIN;

    // Throw count last seen; a new throw without a settled answer opens the full view.
    private static int seenThrows;

    /**
     * look is re-resolved at most once a second. lookCheckedAt starts at zero, so the first render
     * resolves it at once.
     */
    private static WorkshopLook look = WorkshopLook.VANILLA;
    private static long lookCheckedAt;
    /**
     * Reset to white by render before rows are built.
     */
    private static int text;

    /**
     * Recomputed on every render from the look. The row builders read both, so they must be set
     * before the builders are called.
     */
    private static int accent;
    private static int dim;

    private HudOverlay() {}

    /**
     * Advances through the declared order and wraps, FULL → PIN → OFF → FULL. For example, OFF has
     * ordinal 2, and (2 + 1) % 3 gives 0.
     */
    static void cycleView() {
        view = View.values()[(view.ordinal() + 1) % View.values().length];
    }

    static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Returns before refreshLook, so the look is not refreshed while the panel is hidden, in a
        // menu-less state, or under the debug screen.
        if (p == null || mc.level == null || mc.getDebugOverlay().showDebugScreen()
                || view == View.OFF) return;

        refreshLook();
        text = 0xFFFFFFFF;
        // ORing in 0xFF000000 forces the accent to full opacity, whatever alpha the theme
        // supplies.
        accent = look.accent() | 0xFF000000;
        dim = 0xFFB0B0B0;

        // A too-dark accent would vanish on the dark panel; use a light one instead.
        if (luminance(accent) < 0.35) accent = 0xFFFFD866;

        List<Row> rows = new ArrayList<>();
        // The mode builders can set view to FULL on a new throw, so the view check below must come
        // after them.
        if (StrongholdFinderClient.config.speedrun()) speedrun(rows, p);
        else exact(rows, p);
        if (view == View.FULL) {
            boolean f3 = StrongholdFinderClient.config.speedrun();
            // Inserting at index 0 puts the header above the pin rows already added. The speedrun
            // flag picks the F3 label or the exact-mode label.
            rows.add(0, symbols()
                    ? Row.of(new Icon(EYE), new Txt(Component.literal(f3 ? "F3" : "◎"), dim))
                    : Row.text(Component.translatable("stronghold_finder.header",
                            Component.translatable(
                                    f3 ? "stronghold_finder.mode_name.speedrun" :
                                            "stronghold_finder.mode_name.exact")), dim));
        }
        // With no pin, no saved pin and only the pin view, nothing is drawn rather than an empty
        // frame.
        if (rows.isEmpty()) return;
        draw(g, mc.font, rows);
    }

    /** Whether to draw icons and marks instead of text rows. */
    private static boolean symbols() {
        return StrongholdFinderClient.config.symbols();
    }

    // ---- layout + panel ---------------------------------------------------

    /** Pre-split so we know the panel size before drawing a pixel. */
    private static void draw(GuiGraphicsExtractor g, Font font, List<Row> rows) {
        // The wrap width is the smaller of 190 and half the GUI width; for example, a 320-wide GUI
        // gives 160.
        int maxW = Math.min(MAX_WIDTH, g.guiWidth() / 2);
        // These three lists stay index-aligned. laid holds either a wrapped FormattedCharSequence
        // or a composite Row, and the second pass tells them apart by type.
        List<Object> laid = new ArrayList<>();
        List<Integer> heights = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int w = 0;
        for (Row row : rows) {
            if (row.wrappable()) {
                Txt t = (Txt) row.segs().get(0);
                for (var line : font.split(t.text(), maxW)) {
                    laid.add(line);
                    colors.add(t.color());
                    // A text line takes the font line height plus one pixel, while a composite row
                    // below takes ICON + GAP = 14.
                    heights.add(font.lineHeight + 1);
                    w = Math.max(w, font.width(line));
                }
            } else {
                laid.add(row);
                // Colour 0 is a placeholder, because composite rows colour each segment
                // themselves.
                colors.add(0);
                heights.add(ICON + GAP);
                w = Math.max(w, width(font, row));
            }
        }
        int h = heights.stream().mapToInt(Integer::intValue).sum();

        int x = MARGIN, y = MARGIN;
        // r and b are the right and bottom edges. For content 100 wide and 20 tall: r = 4 + 100 +
        // 6 = 110 and b = 4 + 20 + 6 − 1 = 29.
        int r = x + w + PAD * 2, b = y + h + PAD * 2 - 1;
        // Outline, darker inner panel and an accent line along the top.
        g.fill(x, y, r, b, 0xE0000000 | (look.outline() & 0xFFFFFF));
        g.fill(x + 1, y + 1, r - 1, b - 1, 0xA0000000 | (look.slotDark() & 0xFFFFFF));
        g.fill(x + 1, y + 1, r - 1, y + 2, 0x90000000 | (accent & 0xFFFFFF));

        int cy = y + PAD;
        for (int i = 0; i < laid.size(); i++) {
            Object item = laid.get(i);
            if (item instanceof FormattedCharSequence line) {
                g.text(font, line, x + PAD, cy, colors.get(i), true);
            } else {
                drawRow(g, font, (Row) item, x + PAD, cy);
            }
            cy += heights.get(i);
        }
    }

    /**
     * Sums the segment widths plus a gap after each, then drops the trailing gap. For example,
     * pin, arrow and a 30-pixel text give 12 + 2 + 12 + 2 + 30 = 58, which matches how drawRow
     * advances x.
     */
    private static int width(Font font, Row row) {
        int w = 0;
        for (Seg s : row.segs()) w += (s instanceof Txt t ? font.width(t.text()) : ICON) + GAP;
        return w - GAP;
    }

    private static void drawRow(GuiGraphicsExtractor g, Font font, Row row, int x, int y) {
        // Text sits slightly below the row centre.
        int textY = y + (ICON - font.lineHeight) / 2 + 1;
        for (Seg s : row.segs()) {
            switch (s) {
                case Txt t -> {
                    g.text(font, t.text(), x, textY, t.color(), true);
                    x += font.width(t.text());
                }
                case Icon i -> {
                    // Item drawn at 0.75 scale to fit the 12px icon cell.
                    g.pose().pushMatrix();
                    // A 16-pixel item scaled by 0.75 fills exactly the 12-pixel cell. The push and
                    // pop keep the scale from leaking into later segments.
                    g.pose().translate(x, y);
                    g.pose().scale(0.75f, 0.75f);
                    g.item(i.stack(), 0, 0);
                    g.pose().popMatrix();
                    x += ICON;
                }
                case Arrow a -> {
                    g.pose().pushMatrix();
                    // Translating to the cell centre makes the rotation pivot there. The sprite is
                    // then drawn from −6 to 6 around that point.
                    g.pose().translate(x + ICON / 2f, y + ICON / 2f);
                    g.pose().rotate((float) Math.toRadians(a.degrees()));
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, ARROW,
                            -ICON / 2, -ICON / 2, ICON, ICON, a.color());
                    g.pose().popMatrix();
                    x += ICON;
                }
                case Pin ignored -> {
                    // The pin pulses: alpha follows a one-second sine between 0.3 and 1.
                    float pulse = 0.65f + 0.35f * (float) Math.sin(
                            System.currentTimeMillis() / 1000.0 * Math.PI * 2.0);
                    // The pulse runs from 0.3 to 1.0, which gives an alpha of roughly 76 to 255.
                    // The clamp guards the float-to-int conversion.
                    int alpha = Mth.clamp((int) (pulse * 255f), 0, 255);
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, PIN, x, y, ICON, ICON,
                            (alpha << 24) | 0xFFFFFF);
                    x += ICON;
                }
                case Feet ignored -> {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, FEET, x, y, ICON, ICON, 0xFFFFFFFF);
                    x += ICON;
                }
            }
            // The gap is added after every segment, including the last; width() subtracts that
            // trailing one.
            x += GAP;
        }
    }

    // ---- modes ------------------------------------------------------------

    private static void exact(List<Row> out, LocalPlayer p) {
        // Exact mode: found needs both a best candidate and a FOUND or SWITCHED state, so a best
        // candidate in any other state still counts as unsettled.
        FinderSession s = StrongholdFinderClient.SESSION;
        FinderSession.State state = s.state();
        StrongholdSolver.Result r = s.result();
        StrongholdSolver.Candidate best = r == null ? null : r.best();

        // A new throw opens the full view unless the stronghold is already found.
        boolean found = best != null &&
                (state == FinderSession.State.FOUND || state == FinderSession.State.SWITCHED);
        // Any change in the count triggers this, including a drop after a reset, but the full view
        // only opens for a positive count with no settled answer. Speedrun stores its own count in
        // the same field, so switching modes with differing counts also counts as a change.
        if (s.throwsSeen() != seenThrows) {
            seenThrows = s.throwsSeen();
            if (!found && seenThrows > 0) view = View.FULL;
        }

        // A found stronghold is pinned without a certainty. Otherwise the saved pin is shown, if
        // there is one.
        if (found) pin(out, p, best.x(), best.z(), null);
        else savedPin(out, p);

        // The pin-only view stops here with just the pin rows.
        if (view != View.FULL) return;
        if (symbols()) {
            exactSymbols(out, p, s, state, r, found);
            return;
        }

        // The state key comes from the lower-cased enum name; for example, NEED_ANOTHER gives
        // stronghold_finder.state.need_another.
        if (!found || state == FinderSession.State.SWITCHED) out.add(Row.text(Component.translatable(
                "stronghold_finder.state." + state.name().toLowerCase(Locale.ROOT)), accent));
        if (found) out.add(Row.text(Component.translatable(s.lastShattered()
                ? "stronghold_finder.from_shatter" : "stronghold_finder.from_drop"), dim));

        // Advice is only asked for when a result exists, and it may still come back null, in which
        // case no row is added.
        if (state == FinderSession.State.NEED_ANOTHER && r != null) {
            ThrowAdvisor.Advice a = s.advice(p);
            if (a != null) out.add(Row.text(a.ready()
                    ? Component.translatable("stronghold_finder.ready") : adviceText(a), accent));
        } else if (state == FinderSession.State.IDLE) {
            out.add(Row.text(Component.translatable("stronghold_finder.hint"), text));
        }

        if (roundSpot(p, state, found))
            out.add(Row.text(Component.translatable("stronghold_finder.round_spot"), accent));
        out.add(Row.text(Component.translatable("stronghold_finder.keys"), dim));
    }

    /** Symbols-only exact readout: eye icon plus a mark per state. */
    private static void exactSymbols(List<Row> out, LocalPlayer p, FinderSession s,
                                     FinderSession.State state, StrongholdSolver.Result r,
                                     boolean found) {
        // Each listed state adds one eye row with a mark. The default branch adds nothing for any
        // other state.
        switch (state) {
            case IDLE -> out.add(Row.of(new Icon(EYE), new Txt(Component.literal("?"), text)));
            case IN_FLIGHT -> out.add(Row.of(new Icon(EYE), new Txt(Component.literal("…"), accent)));
            case UNKNOWN -> out.add(Row.of(new Icon(EYE),
                    new Txt(Component.literal("✖ ↻"), accent)));
            case FOUND, SWITCHED -> out.add(Row.of(new Icon(EYE),
                    new Txt(Component.literal(s.lastShattered() ? "✔ ✸" : "✔"), dim)));
            case NEED_ANOTHER -> {
                ThrowAdvisor.Advice a = r == null ? null : s.advice(p);
                // Leaving the switch without a row still reaches the round-spot check below.
                if (a == null) break;
                if (a.ready()) {
                    out.add(Row.of(new Icon(EYE),
                            new Txt(Component.literal("2 ✔"), accent)));
                } else {
                    out.add(Row.of(new Icon(EYE),
                            new Txt(Component.literal("2"), accent),
                            new Arrow(relative(p, a.x(), a.z(), 1.0), accent),
                            new Txt(Component.literal(a.blocks() + " m"), accent)));
                }
            }
            default -> { }
        }
        if (roundSpot(p, state, found))
            out.add(Row.of(new Txt(Component.literal("⚠ ±1"), accent)));
    }

    private static boolean roundSpot(LocalPlayer p, FinderSession.State state, boolean found) {
        // All five conditions must hold: no settled answer, no eye in flight, the warning enabled,
        // an ender eye in either hand, and FinderSession.roundSpot reporting the player's
        // position.
        return !found && state != FinderSession.State.IN_FLIGHT
                && StrongholdFinderClient.config.roundSpotWarning && holdingEye(p)
                && FinderSession.roundSpot(p);
    }

    private static void speedrun(List<Row> out, LocalPlayer p) {
        // n is the number of recorded throws. The target certainty comes from the config for that
        // count.
        F3Session f3 = StrongholdFinderClient.F3;
        AngleSolver.Result r = f3.result();
        int n = f3.throwsSoFar().size();
        AngleSolver.Guess g = r == null ? null : r.best();
        // A new throw opens the full view while there is no guess or it is below the target certainty.
        double target = StrongholdFinderClient.config.f3TargetNow(n);
        if (n != seenThrows) {
            seenThrows = n;
            // r is non-null whenever g is, so reading certainty here is guarded by the g == null
            // test.
            if (n > 0 && (g == null || r.certainty() < target)) view = View.FULL;
        }
        // Below the target certainty, point to the next throw spot instead of the guess.
        AngleSolver.Spot go = g != null && r.certainty() < target ? f3.spot() : null;
        if (go != null) goTo(out, p, go, n, g, r.certainty());
        else if (g != null) pin(out, p, g.x(), g.z(), percent(r.certainty()));
        else savedPin(out, p);
        if (view != View.FULL) return;

        boolean sym = symbols();
        // With reduced debug info, this single row replaces the rest of the speedrun readout.
        if (p.isReducedDebugInfo()) {
            out.add(sym
                    ? Row.of(new Txt(Component.literal("F3 ✖"), accent))
                    : Row.text(Component.translatable("stronghold_finder.f3.reduced"), accent));
        } else if (g == null) {
            if (sym) {
                out.add(Row.of(new Icon(EYE),
                        new Txt(Component.literal(n == 0 ? "→ F3+C" : "✖ ↻"), accent)));
            } else {
                out.add(Row.text(Component.translatable(n == 0
                        ? "stronghold_finder.f3.start" : "stronghold_finder.state.unknown"), accent));
                out.add(Row.text(Component.translatable("stronghold_finder.f3.how"), text));
            }
        } else {
            // Mismatch indices are zero-based and shown one-based; index 0 is displayed as #1.
            for (int i : r.mismatched()) {
                out.add(sym
                        ? Row.of(new Txt(Component.literal("⚠ #" + (i + 1)), accent))
                        : Row.text(Component.translatable("stronghold_finder.f3.mismatch", i + 1), accent));
            }
            if (r.certainty() < target) {
                AngleSolver.Spot sp = f3.spot();
                // No spot yet while below the target gives the working row. In symbols mode, an
                // available spot is already shown by goTo's rows, so nothing more is added here.
                if (sp == null) {
                    out.add(sym
                            ? Row.of(new Icon(EYE), new Txt(Component.literal("…"), dim))
                            : Row.text(Component.translatable("stronghold_finder.f3.working"), dim));
                } else if (!sym) {
                    out.add(Row.text(Component.translatable("stronghold_finder.f3.spot_how",
                            sp.forward(), sp.side(),
                            String.format(Locale.ROOT, "%.0f", sp.expected() * 100)), text));
                }
            }
        }
        if (!sym) out.add(Row.text(Component.translatable("stronghold_finder.keys"), dim));
    }

    /**
     * Rows guiding the player to the next throw spot: its overworld and nether
     * coordinates, distance and heading in the current dimension, and the
     * current guess with its certainty.
     */
    private static void goTo(List<Row> out, LocalPlayer p, AngleSolver.Spot sp, int n,
                             AngleSolver.Guess g, double certainty) {
        // Spot coordinates are in the overworld. In the nether they are divided by 8 for distance
        // and heading, following the game's 1:8 coordinate scale.
        boolean nether = p.level().dimension() == Level.NETHER;
        double scale = nether ? 8.0 : 1.0; // steer in the current dimension
        // Floor so negative coordinates map to the right nether block.
        int nx = (int) Math.floor(sp.x() / 8), nz = (int) Math.floor(sp.z() / 8);
        int sx = (int) Math.round(sp.x()), sz = (int) Math.round(sp.z());
        // Example: a spot at x = 800 in the nether maps to 100. A player at x = 97, z matching,
        // gives away = 3, which counts as arrived.
        int away = (int) Math.round(Math.hypot(sp.x() / scale - p.getX(), sp.z() / scale - p.getZ()));
        boolean there = away <= 3;

        if (symbols()) {
            String next = String.valueOf(n + 1); // the number of the next throw
            out.add(there
                    ? (nether
                        ? Row.of(new Icon(EYE), new Txt(Component.literal(next + " ✔"), accent),
                                new Icon(NETHER), new Txt(Component.literal("→"), accent),
                                new Icon(OVERWORLD))
                        : Row.of(new Icon(EYE), new Txt(Component.literal(next + " ✔"), accent)))
                    : Row.of(new Feet(), new Icon(EYE), new Txt(Component.literal(next), accent),
                            new Arrow(relative(p, sp.x(), sp.z(), scale), accent),
                            new Txt(Component.literal(away + " m"), accent)));
            // The coordinates for the current dimension use the bright text colour and the other
            // dimension's are dimmed. The last mark is the spot's expected certainty.
            out.add(Row.of(new Icon(OVERWORLD),
                    new Txt(Component.literal(sx + " / " + sz), nether ? dim : text),
                    new Icon(NETHER),
                    new Txt(Component.literal(nx + " / " + nz), nether ? text : dim),
                    new Txt(Component.literal("→ " + percent(sp.expected())), dim)));
            out.add(Row.of(new Pin(),
                    new Txt(Component.literal(g.x() + " / " + g.z() + "  " + percent(certainty)), dim)));
            return;
        }

        Component overworldSpot = Component.translatable("stronghold_finder.f3.spot", sx, sz);
        Component awayFacing = Component.translatable("stronghold_finder.f3.spot_away_facing",
                away, String.format(Locale.ROOT, "%.1f",
                        Math.toDegrees(Math.atan2(-(sp.x() / scale - p.getX()), sp.z() / scale - p.getZ()))));
        if (nether) {
            out.add(Row.of(new Feet(),
                    new Txt(Component.translatable("stronghold_finder.f3.spot_nether", nx, nz), accent)));
            if (!there) // already there: no heading needed
                out.add(Row.of(new Arrow(relative(p, sp.x(), sp.z(), scale), text),
                        new Txt(awayFacing, text)));
            out.add(Row.text(Component.translatable("stronghold_finder.f3.spot_portal"),
                    there ? accent : text));
            out.add(Row.text(overworldSpot, dim));
        } else {
            out.add(Row.of(new Feet(), new Txt(overworldSpot, accent)));
            out.add(there
                    ? Row.text(Component.translatable("stronghold_finder.f3.spot_here"), accent)
                    : Row.of(new Arrow(relative(p, sp.x(), sp.z(), scale), text),
                            new Txt(awayFacing, text)));
        }
        // The current guess stays visible, muted.
        out.add(Row.of(new Pin(), new Txt(Component.translatable("stronghold_finder.pin_f3",
                g.x(), g.z(), percent(certainty)), dim)));
    }

    /**
     * A negative saved certainty means none, so the plain pin row is used.
     */
    private static void savedPin(List<Row> out, LocalPlayer p) {
        SavedPins.Pin sp = StrongholdFinderClient.pin;
        if (sp == null) return;
        pin(out, p, sp.x(), sp.z(), sp.certainty() < 0 ? null : percent(sp.certainty()));
    }

    /** Pin readout: direction, distance, coordinates in both dimensions and optional certainty. */
    private static void pin(List<Row> out, LocalPlayer p, int x, int z, String certainty) {
        boolean nether = p.level().dimension() == Level.NETHER;
        double scale = nether ? 8.0 : 1.0;
        // Pin coordinates are in the overworld. In the nether, the target is scaled down by 8
        // before measuring distance.
        double dx = x / scale - p.getX(), dz = z / scale - p.getZ();
        int distance = (int) Math.round(Math.hypot(dx, dz));
        // floorDiv rounds toward negative infinity like the floor in goTo; for example, −5 gives
        // −1.
        int nx = Math.floorDiv(x, 8), nz = Math.floorDiv(z, 8);

        if (symbols()) {
            List<Seg> top = new ArrayList<>(List.of(
                    new Pin(), new Arrow(relative(p, x, z, scale), accent),
                    new Txt(Component.literal(distance + " m"), accent)));
            // The certainty mark is appended only for pins that carry one.
            if (certainty != null) top.add(new Txt(Component.literal(certainty), dim));
            out.add(new Row(top));
            out.add(Row.of(new Icon(OVERWORLD),
                    new Txt(Component.literal(x + " / " + z), nether ? dim : text),
                    new Icon(NETHER),
                    new Txt(Component.literal(nx + " / " + nz), nether ? text : dim)));
            return;
        }

        out.add(Row.text(certainty == null
                ? Component.translatable("stronghold_finder.pin", x, z)
                : Component.translatable("stronghold_finder.pin_f3", x, z, certainty), accent));
        out.add(Row.text(Component.translatable("stronghold_finder.pin_where", nx, nz, distance,
                String.format(Locale.ROOT, "%.1f", Math.toDegrees(Math.atan2(-dx, dz)))), text));
    }

    /** Target bearing relative to your facing — the arrow rotates as you face. */
    private static float relative(LocalPlayer p, double x, double z, double scale) {
        // The bearing minus the player's yaw, wrapped into the −180 to 180 range. For example, a
        // bearing of 90 with a yaw of 100 gives −10, a slight turn to one side.
        double dx = x / scale - p.getX(), dz = z / scale - p.getZ();
        double bearing = Math.toDegrees(Math.atan2(-dx, dz));
        return Mth.wrapDegrees((float) (bearing - p.getYRot()));
    }

    private static String percent(double v) {
        // Rounds to a whole percent; for example, 0.874 gives "87%".
        return String.format(Locale.ROOT, "%.0f%%", v * 100);
    }

    private static boolean holdingEye(LocalPlayer p) {
        return p.getMainHandItem().is(Items.ENDER_EYE) || p.getOffhandItem().is(Items.ENDER_EYE);
    }

    private static Component adviceText(ThrowAdvisor.Advice a) {
        String dir = "stronghold_finder.dir." + a.direction().name().toLowerCase(Locale.ROOT);
        return Component.translatable("stronghold_finder.walk", a.blocks(),
                Component.translatable(dir));
    }

    private static void refreshLook() {
        long now = System.currentTimeMillis();
        // Throttles theme resolution to once per second, so a theme change in the config appears
        // within about a second.
        if (now - lookCheckedAt < 1000) return;
        lookCheckedAt = now;
        look = WorkshopLook.resolve(StrongholdFinderClient.config.theme);
    }

    private static double luminance(int argb) {
        // Weighted sum of the RGB bytes on a 0–1 scale, ignoring alpha. For 0xFFD866 it is (54.2 +
        // 154.5 + 7.4) / 255 ≈ 0.85, well above the 0.35 cut-off.
        return (0.2126 * ((argb >> 16) & 0xFF) + 0.7152 * ((argb >> 8) & 0xFF) + 0.0722 * (argb & 0xFF)) / 255.0;
    }
}
