// Stand-in for the Warium API: only what this mod calls (none of its values), kept plain.
package com.wariumapi.munitions;

public enum MunitionFlag { }
