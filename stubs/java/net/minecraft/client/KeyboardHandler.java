/* Stand-in for Minecraft's KeyboardHandler: the target of the mod's clipboard mixin. */
package net.minecraft.client;

public class KeyboardHandler {
    /** No system clipboard is modelled here: only the mixin's view of the call matters. */
    public void setClipboard(String text) {
    }
}
