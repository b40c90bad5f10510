package com.weldaTo.compat;

import com.weldaTo.FlashbangShellEntity;
import com.weldaTo.GasGrenadeShellEntity;
import com.weldaTo.IncendiaryGrenadeShellEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Replaces projectiles fired by the Crusty Chunks grenade launcher
 * ({@code impact_grenade_projectile} or {@code smoke_impact_grenade}) with this mod's
 * shell entities (flashbang, incendiary or gas grenade).
 *
 * <p>The {@code WT_ShellType} NBT tag on the launcher ItemStack determines which shell
 * entity is spawned. After spawning the replacement the tag is cleared.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GrenadeLauncherCompat {

    private static final String CRUSTY_MODID = "crusty_chunks";

    private static final String NBT_WT_SHELL = "WT_ShellType";

    private static final ResourceLocation GRENADE_LAUNCHER_ID =
            new ResourceLocation(CRUSTY_MODID, "grenade_launcher");
    private static final ResourceLocation IMPACT_GRENADE_PROJECTILE_ID =
            new ResourceLocation(CRUSTY_MODID, "impact_grenade_projectile");
    private static final ResourceLocation SMOKE_IMPACT_GRENADE_PROJECTILE_ID =
            new ResourceLocation(CRUSTY_MODID, "smoke_impact_grenade");

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Without Crusty Chunks neither projectile ID can ever match, so this returns before any
        // registry lookup.
        if (!ModList.get().isLoaded(CRUSTY_MODID)) return;

        // The replacement is spawned and the event cancelled only on the server. Client-side joins
        // are left untouched.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        Entity entity = event.getEntity();
        ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An entity type with no registry key cannot be one of the two launcher projectiles.
        if (entityKey == null) return;

        // Only act on the two grenade-launcher projectile types
        if (!entityKey.equals(IMPACT_GRENADE_PROJECTILE_ID)
                && !entityKey.equals(SMOKE_IMPACT_GRENADE_PROJECTILE_ID)) {
            return;
        }

        if (!(entity instanceof Projectile projectile)) return;

        // ── Find the shooter (must be a living entity holding the launcher) ───
        Entity owner = projectile.m_19749_();
        // A projectile with no living owner keeps its default Crusty behaviour.
        if (!(owner instanceof LivingEntity shooter)) return;

        Item launcherItem = ForgeRegistries.ITEMS.getValue(GRENADE_LAUNCHER_ID);
        // If the launcher item is not registered, no held stack can match it.
        if (launcherItem == null) return;

        // Check both hands
        ItemStack stack = shooter.m_21205_();
        // The first hand checked wins. The other hand is used only when the first does not hold
        // the launcher.
        if (stack.m_41720_() != launcherItem) {
            stack = shooter.m_21206_();
        }
        if (stack.m_41720_() != launcherItem) return;

        // ── Read shell type from NBT ───────────────────────────────────────────
        CompoundTag tag = stack.m_41784_();
        String shellType = tag.m_128461_(NBT_WT_SHELL);
        if (shellType.isEmpty()) return; // Not our shell, leave vanilla Crusty behavior

        // ── Replace projectile with our custom entity ──────────────────────────
        Projectile replacement = createReplacement(shellType, serverLevel, shooter);
        // Unknown shell codes return here, before the event is cancelled, so the original
        // projectile still spawns.
        if (replacement == null) return;

        // This must run only once a replacement exists, or the shot would vanish entirely.
        event.setCanceled(true);

        // Transfer position and velocity from the original projectile
        replacement.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        Vec3 vel = entity.m_20184_();
        replacement.m_20256_(vel);

        // The replacement raises its own join event. It is ignored there as long as its type is
        // neither launcher ID.
        serverLevel.m_7967_(replacement);

        // ── Clear the shell type so it is used only once ───────────────────────
        tag.m_128359_(NBT_WT_SHELL, "");
    }

    /**
     * Maps the exact codes FB, IC and GS to shell entities. Any other value, including lowercase,
     * yields null and leaves the shot unchanged.
     */
    private static Projectile createReplacement(String shellType,
                                                ServerLevel level,
                                                LivingEntity shooter) {
        switch (shellType) {
            case "FB":
                return new FlashbangShellEntity(level, shooter);
            case "IC":
                return new IncendiaryGrenadeShellEntity(level, shooter);
            case "GS":
                return new GasGrenadeShellEntity(level, shooter);
            default:
                return null;
        }
    }
}
