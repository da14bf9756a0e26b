/* Stand-in for Minecraft's ItemStack: one item kind, or nothing. */
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Only a null item counts as empty here, while Minecraft also treats air or a count of zero or
     * less as empty.
     */
    public boolean isEmpty() {
        return item == null;
    }

    public boolean is(Item other) {
        return item != null && item.equals(other);
    }

    public Item getItem() {
        return item;
    }
}
