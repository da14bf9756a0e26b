/* Stand-in for Minecraft's IntegratedServer: the singleplayer save the client plays. */
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public final class IntegratedServer {
    private final Path saveDir;

    public IntegratedServer(Path saveDir) {
        this.saveDir = saveDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return saveDir.resolve(resource.id()).normalize();
    }
}
