/* Stand-in for Minecraft's Identifier: a namespaced id such as stronghold_finder:hud/arrow. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        // An empty namespace or path throws here, though Minecraft accepts both, and its parse
        // reads ":arrow" as minecraft:arrow.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Parses namespace:path; a bare path is in the minecraft namespace. Throws on a malformed id. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id)
                : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
