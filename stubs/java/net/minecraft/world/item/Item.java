/* Stand-in for Minecraft's Item: an item kind, by its id's path. */
package net.minecraft.world.item;

public record Item(String name) {
}
