/*
 * Hands the client a custom KS23 item renderer; each instance creates one KS23AnimatedItemRenderer
 * and returns that same object on every request.
 */
package com.weldaTo.client.render;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class KS23ItemExtensions implements IClientItemExtensions {
    private final BlockEntityWithoutLevelRenderer renderer = new KS23AnimatedItemRenderer();

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return renderer;
    }
}
