/* Stand-in for Minecraft's Font: every character 6 px wide, lines 9 px high, wrapped at spaces. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    private static int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = null;
        // Styles are dropped and an overlong word stays whole; Minecraft's Font keeps styles and
        // breaks such a word.
        for (String word : text.getString().split(" ")) {
            if (line == null) line = word;
            else if (width(line + " " + word) <= maxWidth) line += " " + word;
            else {
                lines.add(new FormattedCharSequence(line));
                line = word;
            }
        }
        lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
