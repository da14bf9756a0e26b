package com.solvalio.strongholdfinder.fabric.mixin;

import com.solvalio.strongholdfinder.fabric.StrongholdFinderClient;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures every clipboard write and passes the text on to the client.
 * We never alter the clipboard, only observe it.
 */
@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {

    /**
     * Injecting at HEAD runs this before the clipboard is written; without cancellable, the
     * original write always proceeds.
     */
    @Inject(method = "setClipboard", at = @At("HEAD"))
    private void stronghold_finder$copied(String clipboardString, CallbackInfo ci) {
        // The copied text is forwarded exactly as received.
        StrongholdFinderClient.onClipboardSet(clipboardString);
    }
}
