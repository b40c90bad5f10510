// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.munitions.profile;

import java.util.EnumSet;
import java.util.Map;
import com.wariumapi.munitions.MunitionFlag;
import com.wariumapi.munitions.MunitionKind;
import net.minecraft.resources.ResourceLocation;

/** A munition: its kind, mass, drag, the warhead it carries, flags and named parameters. */
public record MunitionProfile(MunitionKind kind, double mass, double drag, ResourceLocation warheadId, EnumSet<MunitionFlag> flags, Map<String, Double> parameters) { }
