package com.solvalio.strongholdfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Looks, as the HUD and the options screen resolve them, with Dimensional Workshop's stand-in installed. */
class WorkshopLookTest {
    /**
     * Ten distinct values, 1 to 10, so the auto test can see each colour land in its own slot of
     * the resolved look.
     */
    private static final ThemeRegistry.Palette COLOURS = new ThemeRegistry.Palette(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

    @AfterEach
    void deselect() {
        // The selection outlives a test, so it is cleared after each one; a theme left selected
        // would change what "auto" resolves to in the next test.
        ThemeRegistry.select(null);
    }

    private static List<String> drawn(WorkshopLook look) {
        // Constructing a Minecraft sets the instance that Minecraft.getInstance returns before the
        // panel is drawn.
        new Minecraft();
        var g = new GuiGraphicsExtractor(427);
        look.drawPanel(g, 10, 10, 200, 100);
        return g.rows();
    }

    @Test
    void aConfiguredThemeWinsUnderAnyOfItsNames() {
        ThemeRegistry.select(new ThemeRegistry.Theme("emma_endinv:other", COLOURS, Map.of()));
        // Names match whatever theme is selected, with any letter case and with or without the
        // emma_endinv namespace, and aliases such as void_sanctum and RPG also resolve.
        assertSame(WorkshopLook.VOID, WorkshopLook.resolve("emma_endinv:Void"));
        assertSame(WorkshopLook.VOID, WorkshopLook.resolve("void_sanctum"));
        assertSame(WorkshopLook.LAB, WorkshopLook.resolve("Pocket_Lab"));
        assertSame(WorkshopLook.ARCANE, WorkshopLook.resolve("RPG"));
        assertSame(WorkshopLook.FOUNDRY, WorkshopLook.resolve("clockwork_foundry"));
        assertSame(WorkshopLook.VANILLA, WorkshopLook.resolve("current_vanilla"));
    }

    @Test
    void autoTakesTheWorkshopsActiveTheme() {
        ThemeRegistry.select(new ThemeRegistry.Theme("emma_endinv:custom", COLOURS, Map.of()));
        // The palette's ten values appear in the look in the same order, and the last field is
        // null because the theme's map names no panel sprite.
        assertEquals(new WorkshopLook("emma_endinv:custom", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, null),
                WorkshopLook.resolve("auto"));
        // No active theme to read: vanilla.
        ThemeRegistry.select(null);
        assertSame(WorkshopLook.VANILLA, WorkshopLook.resolve("auto"));
    }

    @Test
    void thePanelSpriteIsDrawnOnlyWhenAResourcePackShipsIt() {
        ThemeRegistry.select(new ThemeRegistry.Theme("emma_endinv:shipped", COLOURS,
                Map.of("panel", "stronghold_finder:hud/pin")));
        // The sprite is stretched over the whole 200 x 100 panel at (10, 10), so its centre (110,
        // 60) yields exactly one row.
        assertEquals(List.of("[sprite stronghold_finder:hud/pin]"), drawn(WorkshopLook.resolve("auto")));
        ThemeRegistry.select(new ThemeRegistry.Theme("emma_endinv:unshipped", COLOURS,
                Map.of("panel", "emma_endinv:workshop/unshipped/panel")));
        // With no sprite drawn, nothing that rows() keeps is left, so the list is empty.
        assertEquals(List.of(), drawn(WorkshopLook.resolve("auto")));
        assertEquals(List.of(), drawn(WorkshopLook.VOID));
    }
}
