/* Stand-in for Fabric API's KeyMappingHelper: the mod's key mappings, by name, for the host to press. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Same name replaces here; Fabric API throws on duplicates.
        REGISTERED.put(mapping.getName(), mapping);
        return mapping;
    }

    public static KeyMapping registered(String name) {
        return REGISTERED.get(name);
    }
}
