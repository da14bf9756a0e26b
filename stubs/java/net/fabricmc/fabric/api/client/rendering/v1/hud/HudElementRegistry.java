/* Stand-in for Fabric API's HudElementRegistry: HUD elements in drawing order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /**
     * Fabric API can also attach elements before or after others.
     */
    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static List<HudElement> elements() {
        return new ArrayList<>(ELEMENTS.values());
    }
}
