// Stand-in for Crusty Chunks (Warium): its items, kept plain.
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.procedures.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, CrustyChunksMod.MODID);

    public static final RegistryObject<Item> HUGE_BULLET = plain("huge_bullet");
    public static final RegistryObject<Item> HUGE_HE_BULLET = plain("huge_he_bullet");
    public static final RegistryObject<Item> SMALL_SHELL = plain("small_shell");
    public static final RegistryObject<Item> SMALL_FLAK_SHELL = plain("small_flak_shell");
    public static final RegistryObject<Item> SMALL_AP_SHELL = plain("small_ap_shell");
    public static final RegistryObject<Item> MEDIUM_MAGAZINE = plain("medium_magazine");

    public interface UseScript { void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack); }
    public interface ReloadScript { void execute(LevelAccessor world, double x, double y, double z, Entity entity); }

    static {
        for (String id : new String[]{"aimer", "paint_tool", "cable", "shotgun_shell", "seeker_spear_rocket", "machine_gun_box",
                "grenade_shell", "extra_large_casing", "flare"})
            plain(id);
        // A bucket item (its oil fluid is not stood in, so it holds the empty fluid).
        REGISTRY.register("oil_bucket", () -> new net.minecraft.world.item.BucketItem(net.minecraft.world.level.material.Fluids.f_76191_, new Item.Properties().m_41487_(1)));
        REGISTRY.register("grenade_launcher", () -> gun(GrenadeLauncherFireProcedure::execute, GrenadeLauncherReloadProcedure::execute));
        REGISTRY.register("flare_pistol", () -> gun(FlarePistolFireScriptProcedure::execute, FlareReloadScriptProcedure::execute));
        REGISTRY.register("welder", () -> tool(WelderRightclickedOnBlockProcedure::execute, 500));
        REGISTRY.register("fuel_hose", () -> tool(HoseConnectionProcedure::execute, 64));
    }

    private static RegistryObject<Item> plain(String id) { return REGISTRY.register(id, () -> new Item(new Item.Properties())); }

    /** A hand gun: use fires it, use while sneaking reloads it (on the server). */
    private static Item gun(UseScript fire, ReloadScript reload) {
        return new Item(new Item.Properties().m_41487_(1)) {
            @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.m_21120_(hand);
                if (!level.f_46443_) {
                    if (player.m_6144_()) reload.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
                    else fire.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player, stack);
                }
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
        };
    }

    /** A tool used on a block: runs its script with the clicked block's position. */
    private static Item tool(UseScript onBlock, int durability) {
        Item.Properties p = new Item.Properties().m_41487_(1);
        return new Item(durability > 0 ? p.m_41503_(durability) : p) {
            @Override public InteractionResult m_6225_(UseOnContext ctx) {
                if (!ctx.m_43725_().f_46443_)
                    onBlock.execute(ctx.m_43725_(), ctx.m_8083_().m_123341_(), ctx.m_8083_().m_123342_(), ctx.m_8083_().m_123343_(), ctx.m_43723_(), ctx.m_43722_());
                return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
            }
        };
    }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
