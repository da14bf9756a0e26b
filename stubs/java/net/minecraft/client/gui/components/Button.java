/* Stand-in for Minecraft's Button: a labelled box that runs its action when pressed. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class Button {
    private Component message;
    private final OnPress onPress;
    private final int x, y, height;

    private Button(Component message, OnPress onPress, int x, int y, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.height = height;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        // The label sits 4 px in from the left here; Minecraft's button centres it.
        graphics.text(font, message, x + 4, y + (height - 8) / 2, -1, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * width is dropped here; Minecraft's Button keeps it for its box and label.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, x, y, height);
        }
    }
}
