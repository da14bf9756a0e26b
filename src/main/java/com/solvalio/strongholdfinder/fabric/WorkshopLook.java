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
            -3750202,   // panel — C6C6C6
            -1,         // panelLight — FFFFFF
            -11184811,  // panelShadow — 555555
            -13158601,  // outline — 373737
            -7631989,   // slot — 8B8B8B
            -13158601,  // slotDark — 373737
            -1,         // slotLight — FFFFFF
            -12566464,  // label — 404040
            -1,         // labelOnDark — FFFFFF
            -12566464,  // accent — 404040
            null);

    /** Arcane: parchment panels with dark brown text; no panel sprite. */
    static final WorkshopLook ARCANE = new WorkshopLook("arcane",
            -2701402,   // panel — D6C7A6
            -924733,    // panelLight — F1E3C3
            -10069691, // panelShadow — 665945
            -13620169, // outline — 302C37
            -6712184,  // slot — 999488
            -11777968, // slotDark — 4C4850
            -924733,    // slotLight — F1E3C3
            -12899814, // label — 3B2A1A
            -924733,    // labelOnDark — F1E3C3
            -4611725,   // accent — B9A173
            null);

    /** Void: dark violet plate with a light violet accent. */
    static final WorkshopLook VOID = new WorkshopLook("void",
            -14410957, // panel — 241B33
            -11254406, // panelLight — 54457A
            -15726055, // panelShadow — 100A19
            -16383221, // outline — 06030B
            -15462626, // slot — 140F1E
            -16448758, // slotDark — 05030A
            -11649170, // slotLight — 4E3F6E
            -1186049,  // label — EDE6FF
            -1186049,  // labelOnDark — EDE6FF
            -3703297,   // accent — C77DFF
            "stronghold_finder:workshop/void/panel");

    /** Lab: dark slate plate with a cyan accent. */
    static final WorkshopLook LAB = new WorkshopLook("lab",
            -13946312, // panel — 2B3238
            -11115668, // panelLight — 56636C
            -15262945, // panelShadow — 171B1F
            -16250099, // outline — 080B0D
            -15065309, // slot — 1A1F23
            -16250099, // slotDark — 080B0D
            -12694958, // slotLight — 3E4A52
            -2230277,  // label — DDF7FB
            -2230277,  // labelOnDark — DDF7FB
            -13642784,  // accent — 2FD3E0
            "stronghold_finder:workshop/lab/panel");

    /** Foundry: brass plate with a copper accent. */
    static final WorkshopLook FOUNDRY = new WorkshopLook("foundry",
            -4617402, // panel — B98B46
            -1389690, // panelLight — EACB86
            -8760028, // panelShadow — 7A5524
            -12966896, // outline — 3A2410
            -8495306, // slot — 7E5F36
            -12637678, // slotDark — 3F2A12
            -1915766, // slotLight — E2C48A
            -14017265, // label — 2A1D0F
            -1056064, // labelOnDark — EFE2C0
            -4889301, // accent — B5652B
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
        // r and b are exclusive edges. The fills below use ARGB ints, so -1 is opaque white.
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
