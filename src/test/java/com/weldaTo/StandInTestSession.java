package com.weldaTo;


import net.minecraftforge.standin.StandInLauncher;
import net.minecraftforge.standin.mixin.StandInMixins;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Runs before any test class loads: mixins first (before any stand-in class loads), then the mod's start, once per JVM. */
public class StandInTestSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try { StandInMixins.bootstrap(net.minecraftforge.standin.ModsToml.mixinConfigs()); } catch (Exception e) { throw new IllegalStateException(e); }
        StandInLauncher.startOnce();
    }
}
