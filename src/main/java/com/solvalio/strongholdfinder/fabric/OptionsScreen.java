/*
 * Builds a non-pausing options menu: a centered panel 200 wide holding six stacked buttons, with a
 * wrapped caption about the current mode under the first button. init sizes the panel for the
 * longer of the two possible captions, so switching modes never overflows it, and then lays the
 * buttons out from top to bottom. Each button edits the shared config held by
 * StrongholdFinderClient, saves it and relabels itself from the new value. extractBackground draws
 * the panel, and extractRenderState adds the title and caption before the widgets.
 */
package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.AngleSolver;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The Stronghold Finder options menu, drawn on a panel in the given workshop look.
 */
final class OptionsScreen extends Screen {

    private static final int W = 200;
    private static final int PAD = 8;
    private static final int BUTTON_H = 20;
    private static final int GAP = 4;

    private final WorkshopLook look;
    private int left, top, panelHeight;

    OptionsScreen(WorkshopLook look) {
        super(Component.translatable("stronghold_finder.title"));
        this.look = look;
    }

    private List<FormattedCharSequence> about() {
        Component caption = Component.translatable(
                StrongholdFinderClient.config.speedrun()
                        ? "stronghold_finder.about.speedrun" : "stronghold_finder.about.exact");
        // Wraps the caption to the inner width, 200 - 2*8 = 184 pixels.
        return font.split(caption, W - PAD * 2);
    }

    @Override
    protected void init() {
        int aboutLines = Math.max(
                font.split(Component.translatable("stronghold_finder.about.exact"), W - PAD * 2).size(),
                font.split(Component.translatable("stronghold_finder.about.speedrun"), W - PAD * 2).size());
        // With a three-line caption this gives 8 + 12 + 6*24 + 30 + 8 = 202 pixels.
        panelHeight = PAD + 12 + (BUTTON_H + GAP) * 6 + aboutLines * 10 + PAD;

        left = (width - W) / 2;
        top = (height - panelHeight) / 2;
        int x = left + PAD;
        int bw = W - PAD * 2;
        int y = top + PAD + 12;

        addRenderableWidget(Button.builder(modeLabel(), b -> {
            StrongholdFinderClient.switchMode();
            b.setMessage(modeLabel());
        }).bounds(x, y, bw, BUTTON_H).build());

        // The caption block starts at the same y that extractRenderState uses. The extra GAP here
        // balances the missing gap after the last button, so Done ends exactly PAD above the
        // panel's bottom edge.
        y += BUTTON_H + GAP + aboutLines * 10 + GAP;

        addRenderableWidget(Button.builder(displayLabel(), b -> {
            FinderConfig c = StrongholdFinderClient.config;
            // Flips between the two display styles; any value other than symbols becomes symbols.
            c.display = c.symbols() ? "text" : "symbols";
            c.save();
            b.setMessage(displayLabel());
        }).bounds(x, y, bw, BUTTON_H).build());
        y += BUTTON_H + GAP;

        addRenderableWidget(Button.builder(aimLabel(), b -> {
            FinderConfig c = StrongholdFinderClient.config;
            // Cycles 0.03 -> 0.1 -> 0.2 -> 0.3 -> back to 0.03.
            c.f3Sigma = c.f3Sigma < 0.06 ? AngleSolver.DEFAULT_SIGMA
                    : c.f3Sigma < 0.15 ? AngleSolver.RELAXED_SIGMA
                    : c.f3Sigma < 0.25 ? AngleSolver.LOOSE_SIGMA : AngleSolver.CAREFUL_SIGMA;
            // The value is saved first, so F3.resolve is handed the config that already holds the
            // new sigma.
            c.save();
            StrongholdFinderClient.F3.resolve(c);
            b.setMessage(aimLabel());
        }).bounds(x, y, bw, BUTTON_H).build());
        y += BUTTON_H + GAP;

        addRenderableWidget(Button.builder(throwsLabel(), b -> {
            FinderConfig c = StrongholdFinderClient.config;
            int n = c.throwsBudget();
            // Reads the effective budget but writes the stored field. The budget counts up by one
            // and wraps from MAX_THROWS back to MIN_THROWS.
            c.f3Throws = n >= AngleSolver.MAX_THROWS ? AngleSolver.MIN_THROWS : n + 1;
            c.save();
            StrongholdFinderClient.F3.resolve(c);
            b.setMessage(throwsLabel());
        }).bounds(x, y, bw, BUTTON_H).build());
        y += BUTTON_H + GAP;

        addRenderableWidget(Button.builder(Component.translatable("stronghold_finder.new_search"),
                b -> {
                    StrongholdFinderClient.newSearch();   // wipes this world's pin too
                    // The menu closes after a new search rather than staying open.
                    this.onClose();
                }).bounds(x, y, bw, BUTTON_H).build());
        y += BUTTON_H + GAP;

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(x, y, bw, BUTTON_H).build());
    }

    private static Component displayLabel() {
        boolean symbols = StrongholdFinderClient.config.symbols();
        return Component.translatable("stronghold_finder.display_button",
                Component.translatable(symbols ? "stronghold_finder.display.symbols"
                        : "stronghold_finder.display.text"));
    }

    /** Where the 1σ aim setting sits now. */
    private static Component aimLabel() {
        double a = StrongholdFinderClient.config.f3Sigma;
        // Uses the same cut points as the aim button's cycle, so each stored sigma falls in its
        // own band; for example, 0.1 lies between 0.06 and 0.15 and reads as normal.
        String key = a < 0.06 ? "stronghold_finder.aim.careful"
                : a < 0.15 ? "stronghold_finder.aim.normal"
                : a < 0.25 ? "stronghold_finder.aim.relaxed"
                : "stronghold_finder.aim.loose";
        return Component.translatable("stronghold_finder.aim_button",
                Component.translatable(key));
    }

    private static Component throwsLabel() {
        int n = StrongholdFinderClient.config.throwsBudget();
        // A budget of two has its own wording; any other count is passed into a generic message.
        Component v = n == 2 ? Component.translatable("stronghold_finder.throws.2")
                : Component.translatable("stronghold_finder.throws.n", n);
        return Component.translatable("stronghold_finder.throws_button", v);
    }

    private static Component modeLabel() {
        boolean sr = StrongholdFinderClient.config.speedrun();
        return Component.translatable("stronghold_finder.mode_button",
                Component.translatable(sr ? "stronghold_finder.mode_name.speedrun"
                        : "stronghold_finder.mode_name.exact"));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this menu.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn at the bounds that init computed.
        look.drawPanel(graphics, left, top, W, panelHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, left + PAD, top + PAD, look.label(), false);

        // Starts the caption just below the mode button, matching the gap that init leaves.
        int y = top + PAD + 12 + BUTTON_H + GAP;
        // The caption is wrapped again on every frame, so it follows a mode switch made from this
        // screen.
        for (FormattedCharSequence line : about()) {
            graphics.text(font, line, left + PAD, y, look.label(), false);
            y += 10;
        }
        // The widgets are drawn last, so the buttons appear over the panel and the text.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
