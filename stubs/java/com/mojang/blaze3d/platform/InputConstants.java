/* Stand-in for Minecraft's InputConstants (Blaze3D input codes): only the unbound key. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {
    }

    /**
     * Only the code is kept; Minecraft's Key also holds its Type.
     */
    public record Key(int value) {
        public int getValue() {
            return value;
        }
    }
}
