// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** One screen factory per menu type; opening a menu on the client builds its screen. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    /** Register; a second factory for the same menu type is refused, as in the game. */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null)
            throw new IllegalStateException("Duplicate registration for " + type);
    }

    public static boolean standInHas(MenuType<?> type) { return SCREENS.containsKey(type); }

    /**
     * Host: build the screen for a menu the client opened and show it (the menu becomes the
     * client player's open menu). Returns null, showing nothing, if no screen is registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerScreen<?> standInOpen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor factory = SCREENS.get(type);
        if (factory == null) return null;
        Minecraft mc = Minecraft.m_91087_();
        Inventory inventory = mc.f_91074_ == null ? null : mc.f_91074_.m_150109_();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) factory.create(menu, inventory, title);
        if (mc.f_91074_ != null) mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(screen);
        return screen;
    }
}
