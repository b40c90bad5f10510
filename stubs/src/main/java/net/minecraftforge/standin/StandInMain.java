// Stand-in for the game's launcher: applies the mod's mixin configs before any game class loads, then starts.
package net.minecraftforge.standin;

import net.minecraftforge.standin.mixin.StandInMixins;

public final class StandInMain {
    private StandInMain() { }

    public static void main(String[] args) throws Exception {
        StandInMixins.bootstrap(ModsToml.mixinConfigs());
        StandInLauncher.main(args);
    }
}
