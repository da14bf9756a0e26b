/* Stand-in for Minecraft's client: the world, player, screens and connection the host sets up. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.server.IntegratedServer;

public final class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final AtlasManager atlasManager = new AtlasManager();
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private boolean shiftDown;

    /**
     * Minecraft's constructor takes a GameConfig and starts the client; this one only becomes the
     * instance.
     */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Joins a singleplayer save (server null) or a server (save null). */
    public void connect(IntegratedServer singleplayerServer, ServerData currentServer) {
        this.singleplayerServer = singleplayerServer;
        this.currentServer = currentServer;
    }
}
