/* Stand-in for Minecraft's VecDeltaCodec: the entity position last synced to the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

public final class VecDeltaCodec {
    private Vec3 base = new Vec3(0, 0, 0);

    public Vec3 getBase() {
        return base;
    }

    public void setBase(Vec3 base) {
        this.base = base;
    }
}
