/*
 * GeckoLib item renderer for the KS23, bound to a new KS23AnimatedItemModel that supplies its
 * files.
 */
package com.weldaTo.client.render;

import com.weldaTo.KS23AnimatedItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class KS23AnimatedItemRenderer extends GeoItemRenderer<KS23AnimatedItem> {
    public KS23AnimatedItemRenderer() {
        super(new KS23AnimatedItemModel());
    }
}
