/* Stand-in for Minecraft's KeyMapping: a named key that counts its presses. */
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        // defaultKey and category are ignored; Minecraft's keeps both.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** One press, as the keyboard makes it. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
