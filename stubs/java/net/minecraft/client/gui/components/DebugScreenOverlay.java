/* Stand-in for Minecraft's DebugScreenOverlay: whether the F3 screen shows. */
package net.minecraft.client.gui.components;

public final class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
