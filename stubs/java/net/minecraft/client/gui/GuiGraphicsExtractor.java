/* Stand-in for Minecraft's GuiGraphicsExtractor: records the text, items and sprites drawn,
 * placed through the pose, so that the host can print them row by row. Fills are not kept. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphicsExtractor {
    private record Drawn(float x, float y, String what) {}

    private final int width;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width) {
        this.width = width;
    }

    public int guiWidth() {
        return width;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * color and shadow are ignored; only the string and its centre are kept.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(x + font.width(text) / 2f, y + font.lineHeight / 2f, text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(x + font.width(text) / 2f, y + font.lineHeight / 2f, text.text());
    }

    public void item(ItemStack stack, int x, int y) {
        record(x + 8, y + 8, "[item " + stack.getItem().name() + "]");
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        blitSprite(pipeline, sprite, x, y, w, h, -1);
    }

    /**
     * pipeline and color are ignored; Minecraft draws the sprite through that pipeline, tinted by
     * color.
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int color) {
        long turned = Math.round(Math.toDegrees(Math.atan2(pose.m01(), pose.m00())));
        record(x + w / 2f, y + h / 2f, "[sprite " + sprite + (turned != 0 ? " " + turned + "°" : "") + "]");
    }

    /** Keeps what was drawn at its centre, (x, y), placed through the pose. */
    private void record(float x, float y, String what) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        drawn.add(new Drawn(at.x, at.y, what));
    }

    /** What was drawn, one line a row: pieces whose centres are less than 8 px apart in height share a row. */
    public List<String> rows() {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingDouble(Drawn::y));
        List<List<Drawn>> rows = new ArrayList<>();
        float top = Float.NEGATIVE_INFINITY;
        for (Drawn d : sorted) {
            if (d.y() >= top + 8) {
                rows.add(new ArrayList<>());
                top = d.y();
            }
            rows.get(rows.size() - 1).add(d);
        }
        List<String> out = new ArrayList<>();
        for (List<Drawn> row : rows) {
            row.sort(Comparator.comparingDouble(Drawn::x));
            out.add(String.join(" ", row.stream().map(Drawn::what).toList()));
        }
        return out;
    }
}
