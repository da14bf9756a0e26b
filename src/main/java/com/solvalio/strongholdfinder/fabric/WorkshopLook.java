package com.solvalio.strongholdfinder.fabric;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/**
 * Colors and optional panel sprite for our own menu screen. The presets follow
 * Dimensional Workshop's themes; when that mod is installed, its active theme
 * is read via reflection (never compiled against).
 */
record WorkshopLook(String name, int panel, int panelLight, int panelShadow, int outline,
                    int slot, int slotDark, int slotLight, int label, int labelOnDark, int accent,
                    String panelSprite) {

    /** Vanilla GUI grays; no panel sprite. */
    static final WorkshopLook VANILLA = new WorkshopLook("vanilla",
            0xFFC6C6C6, // panel
            0xFFFFFFFF, // panelLight
            0xFF555555, // panelShadow
            0xFF373737, // outline
            0xFF8B8B8B, // slot
            0xFF373737, // slotDark
            0xFFFFFFFF, // slotLight
            0xFF404040, // label
            0xFFFFFFFF, // labelOnDark
            0xFF404040, // accent
            null);

    /** Arcane: parchment panels with dark brown text; no panel sprite. */
    static final WorkshopLook ARCANE = new WorkshopLook("arcane",
            0xFFD6C7A6, // panel
            0xFFF1E3C3, // panelLight
            0xFF665945, // panelShadow
            0xFF302C37, // outline
            0xFF999488, // slot
            0xFF4C4850, // slotDark
            0xFFF1E3C3, // slotLight
            0xFF3B2A1A, // label
            0xFFF1E3C3, // labelOnDark
            0xFFB9A173, // accent
            null);

    /** Void: dark violet plate with a light violet accent. */
    static final WorkshopLook VOID = new WorkshopLook("void",
            0xFF241B33, // panel
            0xFF54457A, // panelLight
            0xFF100A19, // panelShadow
            0xFF06030B, // outline
            0xFF140F1E, // slot
            0xFF05030A, // slotDark
            0xFF4E3F6E, // slotLight
            0xFFEDE6FF, // label
            0xFFEDE6FF, // labelOnDark
            0xFFC77DFF, // accent
            "stronghold_finder:workshop/void/panel");

    /** Lab: dark slate plate with a cyan accent. */
    static final WorkshopLook LAB = new WorkshopLook("lab",
            0xFF2B3238, // panel
            0xFF56636C, // panelLight
            0xFF171B1F, // panelShadow
            0xFF080B0D, // outline
            0xFF1A1F23, // slot
            0xFF080B0D, // slotDark
            0xFF3E4A52, // slotLight
            0xFFDDF7FB, // label
            0xFFDDF7FB, // labelOnDark
            0xFF2FD3E0, // accent
            "stronghold_finder:workshop/lab/panel");

    /** Foundry: brass plate with a copper accent. */
    static final WorkshopLook FOUNDRY = new WorkshopLook("foundry",
            0xFFB98B46, // panel
            0xFFEACB86, // panelLight
            0xFF7A5524, // panelShadow
            0xFF3A2410, // outline
            0xFF7E5F36, // slot
            0xFF3F2A12, // slotDark
            0xFFE2C48A, // slotLight
            0xFF2A1D0F, // label
            0xFFEFE2C0, // labelOnDark
            0xFFB5652B, // accent
            "stronghold_finder:workshop/foundry/panel");

    /** Known look by theme id — the four presets plus vanilla; null for anything else. */
    static WorkshopLook named(String id) {
        // Matched without regard to case, with the "emma_endinv:" namespace stripped, so
        // "emma_endinv:Void" gives VOID. A null id becomes "" and falls through to null.
        String n = (id == null ? "" : id.toLowerCase(Locale.ROOT)).replace("emma_endinv:", "");
        return switch (n) {
            case "arcane", "rpg", "rpg_workshop" -> ARCANE;
            case "void", "void_sanctum" -> VOID;
            case "lab", "pocket_lab" -> LAB;
            case "foundry", "clockwork_foundry" -> FOUNDRY;
            case "vanilla", "current_vanilla" -> VANILLA;
            default -> null;
        };
    }

    /** The configured theme, or else the active Workshop's own palette, or else vanilla. */
    static WorkshopLook resolve(String configured) {
        // A known configured theme always wins. Null or unrecognized values fall through to the
        // Workshop lookup, then to vanilla.
        WorkshopLook fixed = named(configured);
        if (fixed != null) return fixed;
        WorkshopLook dw = fromDimensionalWorkshop();
        return dw != null ? dw : VANILLA;
    }

    /**
     * Static, so the warning appears at most once per game session.
     */
    private static boolean warned;

    /**
     * Reads the active Dimensional Workshop theme, or null if that mod isn't
     * installed or its theme can't be read (the latter is logged once).
     */
    static WorkshopLook fromDimensionalWorkshop() {
        try {
            // Looked up on every call, so each new screen picks up the Workshop's current theme.
            // If the mod is absent, this returns null without logging.
            Class<?> registry = Class.forName("com.solvalio.endinv.client.gui.workshop.ThemeRegistry");
            Object theme = registry.getMethod("current").invoke(null);
            Object p = theme.getClass().getMethod("palette").invoke(theme);
            // A null sprite leaves panelSprite null, which draws the flat panel.
            Object sprite = theme.getClass().getMethod("sprite", String.class).invoke(theme, "panel");
            Object id = theme.getClass().getMethod("id").invoke(theme);
            return new WorkshopLook(String.valueOf(id),
                    c(p, "panel"), c(p, "panelLight"), c(p, "panelShadow"), c(p, "outline"),
                    c(p, "slot"), c(p, "slotDark"), c(p, "slotLight"),
                    c(p, "label"), c(p, "labelOnDark"), c(p, "accent"),
                    sprite == null ? null : sprite.toString());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (!warned) {
                warned = true;
                StrongholdFinderClient.LOG.warn("Couldn't read Dimensional Workshop's theme ({}); using vanilla", e.toString());
            }
            return null;
        }
    }

    private static int c(Object palette, String name) throws ReflectiveOperationException {
        // The getter's result must unbox to an int.
        return (int) palette.getClass().getMethod(name).invoke(palette);
    }

    /** The sprite is real only when a resource pack actually ships it; otherwise
     *  the atlas hands back the missing-texture sprite, which gets the flat panel. */
    private boolean hasSprite(String id) {
        // A malformed id from tryParse gives null here, which means the flat panel.
        Identifier sprite = id == null ? null : Identifier.tryParse(id);
        if (sprite == null) return false;
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.GUI);
        // Checked on every draw, so a resource pack reload is picked up without restarting.
        return atlas.getSprite(sprite) != atlas.missingSprite();
    }

    /** Panel: the sprite when available, else outline, bevel and plate. */
    void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        if (hasSprite(panelSprite)) {
            // parse cannot fail here; hasSprite has already parsed the same id.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.parse(panelSprite), x, y, w, h);
            return;
        }
        // r and b are exclusive edges. The fills below take ARGB colours.
        int r = x + w, b = y + h;
        g.fill(x, y, r, b, outline);                     // outer ring
        // Each fill overdraws the one before, so the order matters. The shadow covers the whole
        // interior and stays visible only as a strip along the right and bottom.
        g.fill(x + 1, y + 1, r - 1, b - 1, panelShadow); // shadow bottom-right
        g.fill(x + 1, y + 1, r - 2, y + 3, panelLight);  // light along the top
        g.fill(x + 1, y + 1, x + 3, b - 2, panelLight);  // light along the left
        // The plate is inset 3px on every side; a 200px panel gets a 194px plate.
        g.fill(x + 3, y + 3, r - 3, b - 3, panel);       // plate
    }

    /** Recessed well: slot plate inside a bevel. */
    void drawWell(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, slotLight);         // pressed-in bevel
        // Covers all but the last column and row, so the light shows only along the right and
        // bottom.
        g.fill(x, y, x + w - 1, y + h - 1, slotDark);  // the seam...
        // Leaves one dark pixel along the top and left, which gives the pressed-in look.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, slot); // ...cut one px in
    }
}
