/* Stand-in for Minecraft's EyeOfEnder: a thrown ender eye. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public final class EyeOfEnder extends Entity {
}
