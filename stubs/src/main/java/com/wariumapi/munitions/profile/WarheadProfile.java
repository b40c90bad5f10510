// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.munitions.profile;

import java.util.EnumSet;
import java.util.Map;
import com.wariumapi.munitions.WarheadFlag;

/** What a warhead does on detonation: blast power, fragment and incendiary strength, flags and named parameters. */
public record WarheadProfile(double explosivePower, double fragmentation, double incendiary, EnumSet<WarheadFlag> flags, Map<String, Double> parameters) { }
