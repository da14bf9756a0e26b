package com.solvalio.strongholdfinder.fabric;

import com.solvalio.strongholdfinder.core.AngleSolver;
import com.solvalio.strongholdfinder.core.StrongholdSolver;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires together configuration, the finder session, the HUD, the in-game menu,
 * the keybinds and the /strongholdfinder command.
 */
public final class StrongholdFinderClient implements ClientModInitializer {

    public static final String MOD_ID = "stronghold_finder";
    static final Logger LOG = LoggerFactory.getLogger("Stronghold Finder");

    /**
     * Holds defaults until onInitializeClient loads the saved config. The field is later replaced,
     * so read it each time rather than keeping a copy.
     */
    static FinderConfig config = new FinderConfig();
    static final FinderSession SESSION = new FinderSession();
    static final F3Session F3 = new F3Session();

    private static Object lastLevel;
    private static String worldKey;
    /** Best known stronghold for the current world — loaded from disk, updated as solves come in. */
    static SavedPins.Pin pin;

    @Override
    public void onInitializeClient() {
        config = FinderConfig.load();

        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        KeyMapping toggle = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.stronghold_finder.open",
                13,
                category));
        // Unbound by default; assign one under Options → Controls.
        KeyMapping mode = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.stronghold_finder.mode",
                InputConstants.UNKNOWN.getValue(),
                category));

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(MOD_ID, "hud"), HudOverlay::render);

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommands.literal("strongholdfinder")
                        .then(ClientCommands.literal("reset").executes(ctx -> {
                            newSearch();
                            ctx.getSource().sendFeedback(
                                    Component.translatable("stronghold_finder.reset_done"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("mode").executes(ctx -> {
                            ctx.getSource().sendFeedback(switchMode());
                            return 1;
                        }))));

        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> SESSION.tracker.onEntityLoad(entity));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Identity check, so this runs once per level change, including the change to no
            // level.
            if (mc.level != lastLevel) {
                lastLevel = mc.level;
                String key = SavedPins.worldKey(mc);
                // Leaving a world gives a null key. That differs from the old key, so sessions
                // reset and the pin is cleared.
                if (Objects.equals(key, worldKey)) {
                    // Same world, new level: only the entity tracker restarts;
                    // the pin is per world and stays put.
                    SESSION.tracker.reset();
                } else {
                    // Sessions are reset before the new world's saved pin is loaded.
                    resetAll();
                    worldKey = key;
                    pin = SavedPins.get(worldKey);
                }
            }
            if (mc.level == null) return;   // no menu, no solving, while no world

            SESSION.tick(mc);
            // Runs after the session tick so it sees this tick's result.
            rememberFound();

            while (toggle.consumeClick()) {
                // Shift opens the options only when no other screen is showing; a plain press
                // cycles the HUD view.
                if (mc.hasShiftDown()) {
                    if (mc.gui.screen() == null) {
                        mc.gui.setScreen(new OptionsScreen(WorkshopLook.resolve(config.theme)));
                    }
                } else {
                    HudOverlay.cycleView();
                }
            }
            while (mode.consumeClick()) {
                if (mc.player != null) mc.player.sendOverlayMessage(switchMode());
            }
        });

        // Disconnect resets the sessions but keeps worldKey and pin. The level change seen on the
        // next tick handles those.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> resetAll());
    }

    /**
     * Called with text copied to the clipboard. In speedrun mode an accepted
     * F3+C line is recorded as a throw and acknowledged in the action bar.
     */
    public static void onClipboardSet(String text) {
        // Exact mode ignores the clipboard entirely.
        if (!config.speedrun() || text == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !F3.onCopied(text, config)) return;
        // Counted after onCopied, so this count includes the throw just recorded.
        int n = F3.throwsSoFar().size();
        mc.player.sendOverlayMessage(config.symbols()
                ? Component.literal("F3 \u2714 " + n)
                : Component.translatable("stronghold_finder.f3.recorded", n));
    }

    /**
     * Remember the stronghold now on the table — the exact solve's best
     * candidate, or an F3+C fix that has reached its certainty target — and
     * save it whenever it differs from the current pin.
     */
    private static void rememberFound() {
        SavedPins.Pin found = null;
        FinderSession.State st = SESSION.state();
        // A SWITCHED state still carries a solve worth keeping.
        if (!config.speedrun() && (st == FinderSession.State.FOUND || st == FinderSession.State.SWITCHED)
                && SESSION.result() != null) {
            // certainty -1: the exact solve gives no probability for its answer.
            StrongholdSolver.Candidate best = SESSION.result().best();
            if (best != null) found = new SavedPins.Pin(best.x(), best.z(), -1);
        } else if (config.speedrun() && F3.result() != null && F3.result().best() != null
                && F3.result().certainty() >= config.f3TargetNow(F3.throwsSoFar().size())) {
            // Only fixes that reach the target for the throws so far are kept.
            AngleSolver.Guess best = F3.result().best();
            found = new SavedPins.Pin(best.x(), best.z(),
                    Math.round(F3.result().certainty() * 1000.0) / 1000.0);
        }

        // Compared here too, so the static pin is only reassigned on a real change.
        if (found != null && !found.equals(pin)) {
            pin = found;
            SavedPins.put(worldKey, found);
        }
    }

    /** “New search”: start collecting fresh data — and forget this world's saved pin. */
    static void newSearch() {
        resetAll();
        // Cleared after resetAll so the next rememberFound starts from no pin.
        pin = null;
        SavedPins.remove(worldKey);
    }

    static void resetAll() {
        SESSION.reset();
        F3.reset();
    }

    /** Flip between Speedrun and the exact-math mode; returns the new mode's name. */
    static Component switchMode() {
        // The new mode is saved before the sessions are reset.
        config.mode = config.speedrun() ? "exact" : "speedrun";
        config.save();
        resetAll();
        HudOverlay.view = HudOverlay.View.FULL;   // findings are mode-specific — go in clean
        String name = config.symbols()
                ? (config.speedrun() ? "F3" : "\u25ce")   // ◎ bullseye: precise mode
                : (config.speedrun()
                ? "stronghold_finder.mode.speedrun"
                : "stronghold_finder.mode.exact");
        // In symbol mode the name is literal text; otherwise it is a translation key.
        return config.symbols() ? Component.literal(name) : Component.translatable(name);
    }
}
