package com.weldaTo.client.asval;

import com.weldaTo.compat.asval.AsValAnimatedItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Uses the model class from this same package.
 */
public class AsValAnimatedItemRenderer extends GeoItemRenderer<AsValAnimatedItem> {
    public AsValAnimatedItemRenderer() {
        super(new AsValAnimatedItemModel());
    }
}
