// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** A menu type whose client copy is built from the extra data written by NetworkHooks.openScreen. */
public interface IForgeMenuType<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) { return new ForgeMenuType<>(factory); }

    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}

final class ForgeMenuType<T extends AbstractContainerMenu> extends MenuType<T> implements IForgeMenuType<T> {
    private final IContainerFactory<T> factory;

    ForgeMenuType(IContainerFactory<T> factory) { super(factory); this.factory = factory; }

    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) { return factory.create(windowId, playerInv, extraData); }
}
