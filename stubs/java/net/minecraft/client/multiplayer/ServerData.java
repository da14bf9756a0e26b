/* Stand-in for Minecraft's ServerData: the server the client is joined to. */
package net.minecraft.client.multiplayer;

public final class ServerData {
    public final String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
