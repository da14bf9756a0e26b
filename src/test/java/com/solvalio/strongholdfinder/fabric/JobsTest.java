/*
 * Exercises the mod end to end through Host. Each test writes a script of host commands: joining
 * worlds, pressing keys, throwing eyes, moving, pasting F3 copies, clicking buttons and asking for
 * the hud or a screen. It then reads the printed output, along with the JSON files the mod leaves
 * in the config folder of the temporary game directory. blocks turns that output into one string
 * per printed hud or screen, so assertions index them in the order the script asked. Some tests
 * play several sessions into the same folder to check what is kept between them.
 */
package com.solvalio.strongholdfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the mod, played through the host as a player plays it. */
class JobsTest {
    /**
     * Pressed twice from the start, this key brings up the hud view headed by the mode name; held
     * with shift, it opens the options screen.
     */
    private static final String OPEN = "key key.stronghold_finder.open";
    /**
     * Moves the player to the same off-grid spot the solver tests use, where a single dropped eye
     * settles the cell.
     */
    private static final String UNALIGNED = "at 40.123456 -30.987654 0";
    /** F3+C readings of two throws towards the stronghold at 1600, 800, and one that slipped. */
    private static final String T1 = "copy /execute in minecraft:overworld run tp @s 100.30 64.00 200.70 -68.22 -31.00";
    private static final String T2 = "copy /execute in minecraft:overworld run tp @s 700.30 64.00 -600.70 -32.71 -31.00";
    /**
     * The true yaw from -300.3, 900.1 is about -93.02, so -90 is 3 degrees off.
     */
    private static final String SLIPPED = "copy /execute in minecraft:overworld run tp @s -300.30 64.00 900.10 -90.00 -31.00";

    @TempDir
    Path game;

    /** What each hud and screen command printed, its rows joined by spaces, wrapped lines too. */
    private static List<String> blocks(String out) {
        List<String> blocks = new ArrayList<>();
        // Output from separate commands is split on blank lines. Hud and screen rows lose their
        // tag, while button rows keep theirs so their numbers can be matched.
        for (String block : out.split("\n\n")) {
            var rows = block.lines().filter(l -> l.startsWith("[hud] ") || l.startsWith("[screen] ")
                    || l.startsWith("[button ")).map(l -> l.startsWith("[button ") ? l : l.substring(l.indexOf(' ') + 1));
            String text = String.join(" ", rows.toList());
            // Blocks without hud, screen or button rows, such as chat alone, are skipped.
            if (!text.isEmpty()) blocks.add(text);
        }
        return blocks;
    }

    private JsonObject json(String name) throws Exception {
        // Reads the named file in the game folder's config directory as a JSON object.
        return JsonParser.parseString(Files.readString(game.resolve("config").resolve(name))).getAsJsonObject();
    }

    @Test
    void startLoadsTheConfigOnceMigratedAndRegistersKeysAndCommand() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // A config with no version that holds f3Sigma 0.03 is the case migrated on load.
        Files.writeString(game.resolve("config/stronghold_finder.json"), "{\"f3Sigma\": 0.03, \"mode\": \"speedrun\"}");
        String out = Host.play(game, OPEN, "key key.stronghold_finder.mode", "cmd strongholdfinder mode");
        // The output must begin with the host's line naming the mod, and no host line may report a
        // step it could not carry out.
        assertTrue(out.startsWith("[host] loaded Stronghold Finder (stronghold_finder "), out);
        assertFalse(out.contains("[host] can't do"), out);
        assertTrue(out.contains("[chat] Exact mode"), out);
        // Loading rewrote the file: f3Sigma became 0.1 and version 2 was added.
        assertEquals(0.1, json("stronghold_finder.json").get("f3Sigma").getAsDouble());
        assertEquals(2, json("stronghold_finder.json").get("version").getAsInt());

        // Migrated once: a user's later 0.03 is kept.
        Files.writeString(game.resolve("config/stronghold_finder.json"), "{\"f3Sigma\": 0.03, \"version\": 2}");
        Host.play(game);
        assertEquals(0.03, json("stronghold_finder.json").get("f3Sigma").getAsDouble());

        // A config that can't be read: defaults, and the file is left alone.
        Files.writeString(game.resolve("config/stronghold_finder.json"), "{\"mode\": \"speedrun\"");
        // The header reads Exact, so the speedrun mode from the broken file was not applied.
        assertTrue(blocks(Host.play(game, "join sp World 1", OPEN, OPEN, "hud")).get(0).startsWith("Stronghold Finder: Exact"));
        assertEquals("{\"mode\": \"speedrun\"", Files.readString(game.resolve("config/stronghold_finder.json")));
    }

    @Test
    void exactModeSolvesEachThrow() throws Exception {
        // Each hud after a throw shows the state that throw left behind.
        var hud = blocks(Host.play(game, "join sp World 1", OPEN, OPEN, "hud",
                "throw 1600 800", "hud",
                UNALIGNED, "throw 1600 800", "hud",
                "throw -1600 -800", "hud",
                "cmd strongholdfinder reset", "throw 1600 800 shatter", "hud",
                "at 3500.3 0.7 0", "cmd strongholdfinder reset", "throw 4000 0.7", "hud",
                "cmd strongholdfinder reset", UNALIGNED, "throw 1600 800.043 shatter", "hud"));
        assertTrue(hud.get(0).contains("Throw an ender eye and let it fly"), hud.get(0));
        // The first throw from the joining spot does not settle the cell, so the hud advises
        // stepping forward and throwing again.
        assertTrue(hud.get(1).contains("Another throw needed"), hud.get(1));
        assertTrue(hud.get(1).contains("blocks forward, then"), hud.get(1));
        // From 40.123456, -30.987654 the distance to 1600, 800 is the square root of 1559.9² +
        // 831.0², about 1767. The nether coordinates are the overworld ones divided by 8.
        assertTrue(hud.get(2).contains("Stronghold: 1600, 800 Nether 200, 100 · 1767 blocks"), hud.get(2));
        assertTrue(hud.get(2).contains("From a dropped eye"), hud.get(2));
        assertTrue(hud.get(3).contains("Stronghold: -1600, -800"), hud.get(3));
        // A throw towards -1600, -800 contradicts the stronghold already found, so the search
        // restarts from that throw alone.
        assertTrue(hud.get(3).contains("The new throw disagrees: started over from it"), hud.get(3));
        assertTrue(hud.get(4).contains("Stronghold: 1600, 800"), hud.get(4));
        assertTrue(hud.get(4).contains("From a shattered eye"), hud.get(4));
        // This is the same case as the solver test from 3500.3, between the rings.
        assertTrue(hud.get(5).contains("No stronghold fits the throws"), hud.get(5));
        // A shattered eye's short line, off by no more than its two points' rounding, still fits.
        assertTrue(hud.get(6).contains("Stronghold: 1600, 800"), hud.get(6));
    }

    @Test
    void roundSpotWarningNeedsAnEyeInHandAndNothingFound() throws Exception {
        var hud = blocks(Host.play(game, "join sp World 1", OPEN, OPEN,
                "at 10.5 20.25 0", "hold eye", "hud",
                "hold eye offhand", "hud",
                "hold none", "hud",
                "hold eye", UNALIGNED, "hud",
                "throw 1600 800", "at 10.5 20.25 0", "hud"));
        String warning = "You stand on a round spot";
        // The round-spot warning appears at 10.5, 20.25 with an eye in either hand. It does not
        // appear with empty hands, on an off-grid spot, or once a stronghold has been found.
        assertTrue(hud.get(0).contains(warning), hud.get(0));
        assertTrue(hud.get(1).contains(warning), hud.get(1));
        assertFalse(hud.get(2).contains(warning), hud.get(2));
        assertFalse(hud.get(3).contains(warning), hud.get(3));
        assertFalse(hud.get(4).contains(warning), hud.get(4));
    }

    @Test
    void speedrunModeTakesF3CopiesAndPlansTheNextThrow() throws Exception {
        // In speedrun mode, copies of other text and copies from another dimension are not
        // recorded.
        String out = Host.play(game, "join sp World 1", "cmd strongholdfinder mode", "at 100.3 200.7 0",
                "copy hello", "copy /execute in minecraft:the_nether run tp @s 10.00 64.00 20.00 -30.00 0.00",
                T1, "hud", "wait", "hud",
                "at 871 428 0", "hud",
                "dim nether", "at 50 20 0", "hud", "dim overworld",
                T2, "wait", "hud",
                SLIPPED, "hud", T1, T2, T1, "reduced on", "hud");
        var hud = blocks(out);
        // Each recorded copy posts its count to the action bar, and the final T1 brings no count
        // of six.
        assertEquals(List.of("Throw 1 recorded", "Throw 2 recorded", "Throw 3 recorded", "Throw 4 recorded",
                        "Throw 5 recorded", "Throw 5 recorded"),
                out.lines().filter(l -> l.startsWith("[action bar]")).map(l -> l.substring(13)).toList());
        // Right after the copy, before any wait, the plan is still being worked out.
        assertTrue(hud.get(0).contains("Planning the next throw spot"), hud.get(0));
        assertTrue(hud.get(1).contains("Next throw at 871, 428"), hud.get(1));
        // From 100.3, 200.7 to 871, 428 is the square root of 770.7² + 227.3², about 804 blocks,
        // at yaw -atan2(770.7, 227.3), about -73.6. The arrow shows that yaw rounded to -74.
        assertTrue(hud.get(1).contains("[sprite stronghold_finder:hud/arrow -74°] 804 blocks away, facing -73.6°"),
                hud.get(1));
        // A single throw leaves the top guess far from certain.
        assertTrue(hud.get(1).contains("Stronghold: 1440, 736 (2% sure)"), hud.get(1));
        assertTrue(hud.get(2).contains("You're there: throw now"), hud.get(2));
        // In the nether at 50, 20 the spot shows as 871/8 and 428/8 floored, giving 108 and 53.
        // The distance, about 67.7 and so 68, is measured to the unfloored 108.875, 53.5.
        assertTrue(hud.get(3).contains("Next throw: nether 108, 53"), hud.get(3));
        assertTrue(hud.get(3).contains("68 blocks away"), hud.get(3));
        assertTrue(hud.get(3).contains("Go back through a portal to throw"), hud.get(3));
        assertTrue(hud.get(4).contains("Stronghold: 1600, 800 (97%"), hud.get(4));
        // The slipped third throw is named by its number.
        assertTrue(hud.get(5).contains("Throw 3 doesn't fit the others"), hud.get(5));
        assertTrue(hud.get(6).contains("Reduced debug info is on"), hud.get(6));
        // The worlds file holds one pin, with the found cell and a certainty of at least 0.95.
        JsonObject pin = json("stronghold_finder_worlds.json").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals(1600, pin.get("x").getAsInt());
        assertEquals(800, pin.get("z").getAsInt());
        assertTrue(pin.get("certainty").getAsDouble() >= 0.95);
    }

    @Test
    void hudViewsCycleHideUnderF3AndShowSymbols() throws Exception {
        var hud = blocks(Host.play(game, "join sp World 1", UNALIGNED, "throw 1600 800", "hud",
                OPEN, "hud", OPEN, "hud", "f3", "hud", "f3",
                "at 0 0 0", "cmd strongholdfinder reset", OPEN, "throw 1600 800", "hud",
                "key key.stronghold_finder.open shift", "click 2", "click 6", UNALIGNED, "throw 1600 800", "hud"));
        // After a find, the first view shows the result without the header. OPEN then hides
        // everything, OPEN again shows the header and the result, and an open F3 screen hides the
        // hud.
        assertTrue(hud.get(0).startsWith("Stronghold: 1600, 800"), hud.get(0));
        assertFalse(hud.get(0).contains("Stronghold Finder: Exact"), hud.get(0));
        assertEquals("(nothing)", hud.get(1));
        assertTrue(hud.get(2).startsWith("Stronghold Finder: Exact Stronghold: 1600, 800"), hud.get(2));
        assertEquals("(nothing)", hud.get(3));
        // The throw from 0, 0, a grid point, leaves more than one cell.
        assertTrue(hud.get(4).startsWith("Stronghold Finder: Exact Another throw needed"), hud.get(4));
        // Shift with OPEN opens the options, button 2 switches the display to symbols and button 6
        // closes the screen. The next find is therefore drawn with sprites and an item icon for
        // each dimension.
        assertTrue(hud.get(5).contains("[sprite stronghold_finder:hud/pin] [sprite stronghold_finder:hud/arrow"), hud.get(5));
        assertTrue(hud.get(5).contains("[item grass_block] 1600 / 800 [item netherrack] 200 / 100"), hud.get(5));
    }

    @Test
    void optionsScreenSavesEachSettingAtOnce() throws Exception {
        String out = Host.play(game, "join sp World 1", "key key.stronghold_finder.open shift", "screen",
                "click 1", "click 2", "click 3", "click 4", "click 4", "click 4", "screen",
                "click 6", "screen",
                "at 100.3 200.7 0", T1, "wait", "hud",
                "key key.stronghold_finder.open shift", "click 3", "click 3", "click 3", "click 4", "wait", "hud",
                "click 5", "screen");
        var blocks = blocks(out);
        // The screen starts in exact mode. Buttons 1 to 4 change mode, display, aim and throw
        // budget, and three presses of button 4 land on 2 throws with the fixed plan.
        assertTrue(blocks.get(0).startsWith("Stronghold Finder Mode: Exact"), blocks.get(0));
        assertTrue(blocks.get(0).contains("[button 6] Done"), blocks.get(0));
        assertTrue(blocks.get(1).contains("[button 1] Mode: Speedrun [button 2] Display: Symbols "
                + "[button 3] Aim: Relaxed (0.2°) [button 4] Throws: 2 (fixed plan)"), blocks.get(1));
        // After Done no screen is open, so the screen command prints (none).
        assertEquals("(none)", blocks.get(2));
        // Two throws budgeted: the fixed recipe; three: the simulated spot, once re-solved.
        assertTrue(blocks.get(3).contains("[item ender_eye] 2 [sprite"), blocks.get(3));
        // With a two-throw budget the next spot is the fixed recipe's 1131, 343.
        assertTrue(blocks.get(3).contains("1131 / 343"), blocks.get(3));
        // Three more presses of button 3 bring the aim back to 0.1, and one of button 4 sets the
        // budget to 3, giving the simulated spot 871, 428.
        assertTrue(blocks.get(4).contains("871 / 428"), blocks.get(4));
        assertEquals("(none)", blocks.get(5));
        // Every change is already in the config file without any separate save step.
        JsonObject config = json("stronghold_finder.json");
        assertEquals("speedrun", config.get("mode").getAsString());
        assertEquals("symbols", config.get("display").getAsString());
        assertEquals(0.1, config.get("f3Sigma").getAsDouble());
        assertEquals(3, config.get("f3Throws").getAsInt());
    }

    @Test
    void commandAndModeKeyResetAndSwitch() throws Exception {
        String out = Host.play(game, "join sp World 1", UNALIGNED, "throw 1600 800",
                "cmd strongholdfinder reset", "hud",
                "cmd strongholdfinder mode", "key key.stronghold_finder.mode", "cmd strongholdfinder mode",
                "cmd strongholdfinder nonsense");
        // A reset reports in chat and clears the hud at once.
        assertTrue(out.contains("[chat] Stronghold Finder: new search started\n[hud] (nothing)"), out);
        // The command reports the new mode in chat and the key reports it on the action bar; three
        // switches from exact leave speedrun saved.
        assertTrue(out.contains("[chat] Speedrun mode\n[action bar] Exact mode\n[chat] Speedrun mode\n"), out);
        assertTrue(out.contains("[chat] Unknown or incomplete command"), out);
        assertEquals("speedrun", json("stronghold_finder.json").get("mode").getAsString());
        // The reset also removed the pin saved by the earlier find, which leaves the worlds file
        // empty.
        assertEquals("{}", json("stronghold_finder_worlds.json").toString());
    }

    @Test
    void savedPinsComeBackPerWorld() throws Exception {
        Host.play(game, "join sp World 7", UNALIGNED, "throw 1600 800");
        // Pins are keyed by sp:, then the save's absolute normalized path, then # and the number
        // given to join.
        String key = "sp:" + game.resolve("saves/World").toAbsolutePath().normalize() + "#7";
        assertEquals(1600, json("stronghold_finder_worlds.json").getAsJsonObject(key).get("x").getAsInt());
        // In a second session in the same folder, world 7 gets its pin back. World 8 and a
        // multiplayer server with the same number do not, and a reset in world 7 removes its key
        // from the file.
        var hud = blocks(Host.play(game, "join sp World 7", "hud", "join sp World 8", "hud",
                "join mp localhost 7", "hud", "join sp World 7", "hud", "cmd strongholdfinder reset", "hud"));
        assertTrue(hud.get(0).startsWith("Stronghold: 1600, 800"), hud.get(0));
        assertEquals("(nothing)", hud.get(1));
        assertEquals("(nothing)", hud.get(2));
        assertTrue(hud.get(3).startsWith("Stronghold: 1600, 800"), hud.get(3));
        assertEquals("(nothing)", hud.get(4));
        assertFalse(json("stronghold_finder_worlds.json").has(key));
    }

    @Test
    void anotherDimensionKeepsTheSearchAndAnotherWorldStartsAfresh() throws Exception {
        // The search survives a change of dimension within the same world.
        var hud = blocks(Host.play(game, "join sp World 1", "throw 1600 800", "dim nether", "hud",
                "dim overworld", UNALIGNED, "throw 1600 800", "dim nether", "at 0 0 0", "hud",
                "join sp Other 2", "hud",
                "throw 1600 800", "leave", "join sp Other 2", "hud"));
        assertTrue(hud.get(0).contains("Another throw needed"), hud.get(0));
        // In the nether at 0, 0 the distance is to the nether position 200, 100: the square root
        // of 200² + 100², about 224.
        assertTrue(hud.get(1).contains("Stronghold: 1600, 800 Nether 200, 100 · 224 blocks"), hud.get(1));
        // Another world starts with an empty search.
        assertTrue(hud.get(2).contains("Throw an ender eye and let it fly"), hud.get(2));
        assertFalse(hud.get(2).contains("Stronghold:"), hud.get(2));
        // An unfinished search is not kept across leaving the world and joining it again.
        assertTrue(hud.get(3).contains("Throw an ender eye and let it fly"), hud.get(3));
    }
}
