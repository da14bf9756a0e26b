/* Stand-in for Minecraft's KeyboardHandler: the target of the mod's clipboard mixin. */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
    }
}
