package com.solvalio.strongholdfinder.core;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One F3 reading of an ender eye throw: position, yaw and dimension. Bearings
 * use Minecraft's yaw convention, {@code atan2(−dx, dz)}.
 */
public record F3Throw(double x, double z, double yaw, String dimension) {

    /** The copied {@code /execute in ... run tp @s x y z yaw pitch} command. */
    private static final Pattern TP = Pattern.compile(
            "/execute in (\\S+) run tp @s (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)");

    /** Parses a copied tp command; null if the text doesn't hold one. */
    public static F3Throw parse(String clipboard) {
        if (clipboard == null) return null;
        Matcher m = TP.matcher(clipboard.trim());
        // find() allows text around the command.
        if (!m.find()) return null;
        try {
            // Group 3 (y) and group 6 (pitch) are not used. A reading like "1.2.3" matches the
            // pattern but fails to parse and yields null.
            return new F3Throw(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(4)),
                    Double.parseDouble(m.group(5)), m.group(1).toLowerCase(Locale.ROOT));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean overworld() {
        // A null dimension counts as overworld, as simulated throws use.
        return dimension == null || dimension.equals("minecraft:overworld");
    }

    /** The yaw that points from (x, z) to (tx, tz). */
    public static double bearing(double x, double z, double tx, double tz) {
        return Math.toDegrees(Math.atan2(-(tx - x), tz - z));
    }

    /** The difference {@code a - b}, folded into (-180, 180]. */
    public static double angleDiff(double a, double b) {
        // Java's % keeps the dividend's sign, so d is in (-360, 360) before folding. Example:
        // angleDiff(179, -179) = 358 → -2.
        double d = (a - b) % 360;
        if (d > 180) d -= 360;
        if (d <= -180) d += 360;
        return d;
    }

}
