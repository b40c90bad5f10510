// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.*;

/** Marker only: the stand-in host keeps every class, as the physical client does. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface OnlyIn {
    Dist value();
}
