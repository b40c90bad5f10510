// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.munitions;

public enum WarheadFlag { CLUSTER }
