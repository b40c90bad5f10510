package com.weldaTo.compat.camera;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Legacy Remote Sight screen; does not pause the game.
 */
public class RemoteSightScreen extends Screen {

    public RemoteSightScreen() {
        super(Component.m_237113_("Remote Sight (Legacy)"));
    }

    @Override
    public boolean m_7043_() { return false; }
}
