/* Stand-in for Minecraft's Gui: the screen that is open, sized to a 427 x 240 GUI. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /**
     * Minecraft opens screens with Minecraft.setScreen, not Gui.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(WIDTH, HEIGHT);
    }
}
