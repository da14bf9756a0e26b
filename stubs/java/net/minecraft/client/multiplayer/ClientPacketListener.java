/* Stand-in for Minecraft's ClientPacketListener: the connection a disconnect belongs to. */
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
}
