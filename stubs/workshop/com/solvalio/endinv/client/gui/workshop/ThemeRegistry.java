/* Stand-in for Dimensional Workshop's theme registry (another mod, which no registry serves): the
 * active theme, with only the members that WorkshopLook reads by reflection. On the test classpath only. */
package com.solvalio.endinv.client.gui.workshop;

import java.util.Map;

public final class ThemeRegistry {
    private static Theme current;

    private ThemeRegistry() {
    }

    public static Theme current() {
        return current;
    }

    /** Makes a theme the active one, as picking it in that mod's workshop does. */
    public static void select(Theme theme) {
        current = theme;
    }

    /** A theme: its id, its colours and its sprites by part ("panel"). */
    public record Theme(String id, Palette palette, Map<String, String> sprites) {
        public String sprite(String part) {
            return sprites.get(part);
        }
    }

    public record Palette(int panel, int panelLight, int panelShadow, int outline, int slot, int slotDark,
                          int slotLight, int label, int labelOnDark, int accent) {
    }
}
