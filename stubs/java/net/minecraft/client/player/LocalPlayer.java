/* Stand-in for Minecraft's LocalPlayer: the player's level, hands and debug-info setting;
 * action bar messages are printed as the game shows them. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class LocalPlayer extends Entity {
    private ClientLevel level;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean reducedDebugInfo;

    public LocalPlayer(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel level() {
        return level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItems(ItemStack mainHand, ItemStack offhand) {
        this.mainHand = mainHand;
        this.offhand = offhand;
    }

    public boolean isReducedDebugInfo() {
        return reducedDebugInfo;
    }

    public void setReducedDebugInfo(boolean reducedDebugInfo) {
        this.reducedDebugInfo = reducedDebugInfo;
    }

    public void sendOverlayMessage(Component message) {
        // Minecraft shows this text above the hotbar, but this stub prints it to standard output
        // with an "[action bar] " prefix.
        System.out.println("[action bar] " + message.getString());
    }
}
