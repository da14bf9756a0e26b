/* Stand-in for Minecraft's Entity: an id, a synced position, a facing and a removed flag. */
package net.minecraft.world.entity;

import net.minecraft.network.protocol.game.VecDeltaCodec;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final VecDeltaCodec positionCodec = new VecDeltaCodec();
    private float yRot;
    private boolean removed;

    public int getId() {
        return id;
    }

    public VecDeltaCodec getPositionCodec() {
        return positionCodec;
    }

    /**
     * Here the position is the codec base, while Minecraft keeps a separate position field that
     * setPos sets without touching the codec.
     */
    public double getX() {
        return positionCodec.getBase().x;
    }

    public double getZ() {
        return positionCodec.getBase().z;
    }

    public void setPos(double x, double y, double z) {
        positionCodec.setBase(new Vec3(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }
}
