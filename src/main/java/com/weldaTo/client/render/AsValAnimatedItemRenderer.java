package com.weldaTo.client.render;

import com.weldaTo.compat.asval.AsValAnimatedItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Uses the model class from this same package, not the asval one.
 */
public class AsValAnimatedItemRenderer extends GeoItemRenderer<AsValAnimatedItem> {
    public AsValAnimatedItemRenderer() {
        super(new AsValAnimatedItemModel());
    }
}
