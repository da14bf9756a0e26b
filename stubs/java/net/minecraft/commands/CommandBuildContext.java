/* Stand-in for Minecraft's CommandBuildContext: the registries a command may look up (none here). */
package net.minecraft.commands;

public interface CommandBuildContext {
}
