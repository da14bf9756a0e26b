/* Stand-in for Minecraft's ClientLevel: the level the client shows. */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel(Identifier dimension, long biomeSeed) {
        super(dimension, biomeSeed);
    }
}
