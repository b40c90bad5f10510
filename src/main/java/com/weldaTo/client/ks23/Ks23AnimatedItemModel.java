/*
 * Points GeckoLib at the KS23's geometry, texture and animation files in the wariumtactics
 * namespace. Each method ignores the animatable it receives, so every KS23 instance uses the same
 * three resources.
 */
package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for KS23 (geo + textures + animations.json).
 */
public class Ks23AnimatedItemModel extends GeoModel<Ks23AnimatedItem> {
    @Override
    public ResourceLocation getModelResource(Ks23AnimatedItem animatable) {
        return new ResourceLocation("wariumtactics", "geo/ks23.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Ks23AnimatedItem animatable) {
        return new ResourceLocation("wariumtactics", "textures/item/ks23.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Ks23AnimatedItem animatable) {
        return new ResourceLocation("wariumtactics", "animations/ks23.animation.json");
    }
}
