/*
 * A GeckoLib model that resolves every AsValAnimatedItem to one fixed geometry file, one texture
 * and one animation file in the wariumtactics namespace. The instance passed in is never
 * consulted.
 */
package com.weldaTo.client.asval;

import com.weldaTo.compat.asval.AsValAnimatedItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AsValAnimatedItemModel extends GeoModel<AsValAnimatedItem> {
    /**
     * Because all three paths are constants, every AS-VAL stack shares the same resources, and
     * moving a file means editing these values.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("wariumtactics", "geo/as_val.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("wariumtactics", "textures/item/as_val.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("wariumtactics", "animations/as_val.animation.json");

    @Override
    public ResourceLocation getModelResource(AsValAnimatedItem object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AsValAnimatedItem object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AsValAnimatedItem object) {
        return ANIMATION;
    }
}
