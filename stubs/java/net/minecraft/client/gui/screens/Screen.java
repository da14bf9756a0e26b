/* Stand-in for Minecraft's Screen: a titled screen of buttons, sized and set up when opened. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    /**
     * Accepts only a Button, where Minecraft's Screen takes any renderable widget.
     */
    protected Button addRenderableWidget(Button button) {
        buttons.add(button);
        return button;
    }

    public List<Button> children() {
        return List.copyOf(buttons);
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Draws nothing here, whereas Minecraft's Screen draws its menu background.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Button b : buttons) b.extractRenderState(graphics, font);
    }
}
