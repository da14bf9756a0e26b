/*
 * Checks EyeTracker's rules on stubbed game classes. An ender eye is followed only when it spawns
 * near the player, and each tick records where it is. After the eye vanishes, a Flight goes to the
 * callback. Its line is exact when a dropped ender eye item turns up near the vanishing point, and
 * otherwise it ends at the last spot where the eye was seen.
 */
package com.solvalio.strongholdfinder.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The tracker's rules for which eye is the player's and which item is its drop. */
class EyeTrackerTest {
    private final Minecraft mc = new Minecraft();
    /**
     * Every Flight the tracker hands on is collected here in order.
     */
    private final List<EyeTracker.Flight> done = new ArrayList<>();
    private final EyeTracker tracker = new EyeTracker(done::add);

    EyeTrackerTest() {
        // The player stands at 0.5, 0.5 in the overworld, which is the origin for the spawn
        // distances below.
        mc.level = new ClientLevel(Level.OVERWORLD, 1);
        mc.player = new LocalPlayer(mc.level);
        mc.player.setPos(0.5, 64, 0.5);
    }

    private <T extends Entity> T spawn(T entity, double x, double z) {
        entity.setPos(x, 64, z);
        mc.level.addEntity(entity);
        // The tracker learns of each entity only through this onEntityLoad call.
        tracker.onEntityLoad(entity);
        return entity;
    }

    /** An eye thrown from (x, z) that flies 12 blocks along +x and is gone; then the item. */
    private void flyAndLand(double x, double z, ItemStack landed, double itemX) {
        var eye = spawn(new EyeOfEnder(), x, z);
        // The first tick sees the eye at its spawn and the second 12 blocks along +x, which
        // becomes its last seen spot. After the eye is removed, twelve more ticks let the drop be
        // matched or the wait run out.
        tracker.tick(mc);
        eye.setPos(x + 12, 64, z);
        tracker.tick(mc);
        mc.level.removeEntity(eye);
        if (landed != null) spawn(new ItemEntity(landed), itemX, z);
        for (int i = 0; i < 12; i++) tracker.tick(mc);
    }

    @Test
    void onlyEyesSpawningNextToThePlayerAreFollowed() {
        // 4.6 is 4.1 blocks from the player and is ignored, while 3.5 is 3 blocks away and is
        // followed.
        spawn(new EyeOfEnder(), 4.6, 0.5);
        assertFalse(tracker.inFlight());
        spawn(new EyeOfEnder(), 3.5, 0.5);
        assertTrue(tracker.inFlight());
    }

    @Test
    void aDropNearWhereTheEyeVanishedMakesAnExactLine() {
        // The eye vanished at 12.5 and the ender eye item lands at 13.5, one block away, so the
        // line ends on the item.
        flyAndLand(0.5, 0.5, new ItemStack(Items.ENDER_EYE), 13.5);
        assertEquals(1, done.size());
        assertTrue(done.get(0).line().exact());
        assertEquals(13.5, done.get(0).line().tx());
    }

    @Test
    void otherwiseTheLastSeenSpotAfterTheWait() {
        // An eye item 8 blocks off, a stone item and no item at all each leave a read line ending
        // at the last seen spot, 12.5.
        flyAndLand(0.5, 0.5, new ItemStack(Items.ENDER_EYE), 20.5);
        flyAndLand(0.5, 0.5, new ItemStack(new Item("stone")), 12.5);
        flyAndLand(0.5, 0.5, null, 0);
        assertEquals(3, done.size());
        for (var f : done) {
            assertFalse(f.line().exact());
            assertEquals(12.5, f.line().tx());
        }
    }
}
