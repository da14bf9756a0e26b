/* Stand-in for Minecraft's Items: the item kinds the mod names. */
package net.minecraft.world.item;

public final class Items {
    public static final Item ENDER_EYE = new Item("ender_eye");
    public static final Item GRASS_BLOCK = new Item("grass_block");
    public static final Item NETHERRACK = new Item("netherrack");

    private Items() {
    }
}
