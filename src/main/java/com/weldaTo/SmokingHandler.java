/*
 * Smoking mechanics driven by Forge events. A cigarette is lit either by using a lighter with
 * cigarettes in the off hand, or when a player who is already smoking right-clicks another player
 * holding cigarettes. Either way, the player who lights up gets the one-minute smoking effect and
 * passes through trackSmoking. trackSmoking keeps two time-windowed counters in the player's
 * persistent data: one leads to a forced death, the other to nicotine addiction. While the effect
 * lasts, a light block is kept in the air above the player, and its position is held in a static
 * map keyed by UUID that the tick, logout, dimension-change and clone handlers clear.
 */
package com.weldaTo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public class SmokingHandler {

    /**
     * One placed light per player UUID, shared across all levels; a light must be removed from the
     * level it was placed in.
     */
    private static final Map<UUID, BlockPos> smokingLights = new HashMap<>();
    private static final Map<UUID, Long> smokingTracker = new HashMap<>();
    private static final Map<UUID, Integer> cigaretteCount = new HashMap<>();
    /**
     * 24000 ticks at 20 ticks per second, the lung counter's window; the constant below gives
     * 12000 for the addiction window.
     */
    private static final long TWENTY_MINUTES_TICKS = 20 * 60 * 20;
    private static final long TEN_MINUTES_TICKS = 10 * 60 * 20;

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The clicking player must already be smoking and the clicked player must hold cigarettes
        // in the off hand; the clicked player is the one who lights up and spends a use.
        if (event.getTarget() instanceof Player targetPlayer) {
            Player sourcePlayer = event.getEntity();
            if (sourcePlayer.m_21023_(ModMobEffects.SMOKING.get())) {
                ItemStack offHand = targetPlayer.m_21206_();
                if (offHand.m_41720_() == ModItems.CIGARETTES.get()) {
                    // The effect, counters and item damage change only on the server, but the
                    // event is cancelled on both sides so the normal interaction does not run.
                    if (!sourcePlayer.m_9236_().f_46443_) {
                        targetPlayer.m_7292_(new MobEffectInstance(ModMobEffects.SMOKING.get(), 1200, 0, false, false, true));
                        trackSmoking(targetPlayer);
                        // Players with instant build keep their cigarettes; otherwise one point of
                        // damage is applied, and the off hand is reported broken if that uses the
                        // item up.
                        if (!targetPlayer.m_150110_().f_35937_) {
                            offHand.m_41622_(1, targetPlayer, (p) -> p.m_21190_(InteractionHand.OFF_HAND));
                        }
                        if (sourcePlayer instanceof ServerPlayer serverPlayer) {
                            // The advancement goes to the player who shared the light and is
                            // skipped quietly when it is not loaded.
                            net.minecraft.advancements.Advancement adv = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("wariumtactics", "butts_to_butts"));
                            if (adv != null) serverPlayer.m_8960_().m_135988_(adv, "impossible");
                        }
                    }
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        // Lighter in the main hand plus cigarettes in the off hand costs one use of each, unless
        // the player has instant build.
        if (mainHand.m_41720_() == ModItems.LIGHTER.get() && offHand.m_41720_() == ModItems.CIGARETTES.get()) {
            if (!player.m_9236_().f_46443_) {
                player.m_7292_(new MobEffectInstance(ModMobEffects.SMOKING.get(), 1200, 0, false, false, true));
                trackSmoking(player);
                if (!player.m_150110_().f_35937_) {
                    offHand.m_41622_(1, player, (p) -> p.m_21190_(InteractionHand.OFF_HAND));
                    mainHand.m_41622_(1, player, (p) -> p.m_21190_(InteractionHand.MAIN_HAND));
                }
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
        else if (mainHand.m_41720_() == ModItems.LIGHTER.get() && offHand.m_41720_() instanceof BucketItem) {
            ResourceLocation oilBucketId = new ResourceLocation("crusty_chunks", "oil_bucket");
            if (ForgeRegistries.ITEMS.getKey(offHand.m_41720_()).equals(oilBucketId)) {
                // Only when m_41768_ holds for the lighter is its damage reset to 0 and the bucket
                // swapped for the item Items.f_42446_ (the bucket is kept with instant build),
                // with a sound played at the player.
                if (!player.m_9236_().f_46443_ && mainHand.m_41768_()) {
                    mainHand.m_41721_(0);
                    if (!player.m_150110_().f_35937_) {
                        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42446_));
                    }
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                // Cancelled whenever the oil bucket matches, even if no refill happened, so the
                // bucket's own use never runs.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    private static void trackSmoking(Player player) {
        player.m_20148_();
        long currentTime = player.m_9236_().m_46467_();
        
        // Lung Cancer logic
        long firstTime = player.getPersistentData().m_128454_("FirstSmokingTime");
        int count = player.getPersistentData().m_128451_("CigaretteCount");
        
        // A missing key reads as 0 and opens a new window; the window starts at its first
        // cigarette and is reset, not slid. Starting at tick 1000, an 80th light at tick 25000
        // kills the player, while a light at 25001 restarts the count at 1.
        if (firstTime == 0 || currentTime - firstTime > TWENTY_MINUTES_TICKS) {
            firstTime = currentTime;
            count = 1;
        } else {
            count++;
        }
        
        player.getPersistentData().m_128356_("FirstSmokingTime", firstTime);
        player.getPersistentData().m_128405_("CigaretteCount", count);
        
        if (count >= 80) {
            dieOfLungCancer(player);
        }

        // Addiction logic
        long addictFirstTime = player.getPersistentData().m_128454_("AddictSmokingTime");
        int addictCount = player.getPersistentData().m_128451_("AddictCigaretteCount");

        // Same scheme over 12000 ticks: the ninth light within one window gives nicotine_addict
        // for 72000 ticks and clears both keys, so counting starts over.
        if (addictFirstTime == 0 || currentTime - addictFirstTime > TEN_MINUTES_TICKS) {
            addictFirstTime = currentTime;
            addictCount = 1;
        } else {
            addictCount++;
        }

        player.getPersistentData().m_128356_("AddictSmokingTime", addictFirstTime);
        player.getPersistentData().m_128405_("AddictCigaretteCount", addictCount);

        if (addictCount > 8) {
            player.m_7292_(new MobEffectInstance(ModMobEffects.NICOTINE_ADDICT.get(), 72000));
            player.getPersistentData().m_128473_("AddictSmokingTime");
            player.getPersistentData().m_128473_("AddictCigaretteCount");
        }
    }

    private static void dieOfLungCancer(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Awards the chainsmoker advancement before the damage is dealt; this is skipped if
            // the advancement is not loaded.
            net.minecraft.advancements.Advancement adv = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("wariumtactics", "chainsmoker"));
            if (adv != null) serverPlayer.m_8960_().m_135988_(adv, "impossible");
        }
        
        // Takes the damage type from the level's registry access and overrides only the death
        // message.
        DamageSource damageSource = new DamageSource(
            player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268433_)
        ) {
            @Override
            public Component m_6157_(LivingEntity entity) {
                return Component.m_237113_(entity.m_5446_().getString() + " died of lung cancer");
            }
        };
        
        // Deals the largest float as damage, then removes both lung keys so the next light opens a
        // new window.
        player.m_6469_(damageSource, Float.MAX_VALUE);
        player.getPersistentData().m_128473_("FirstSmokingTime");
        player.getPersistentData().m_128473_("CigaretteCount");
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires for both phases and on both sides; this work runs once per tick at
        // END, and block changes are limited to the server.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        Level level = player.m_9236_();
        // While the effect is active, the light follows the player every tick; once it ends, the
        // tracked light is removed.
        if (player.m_21023_(ModMobEffects.SMOKING.get())) {
            if (!level.f_46443_) {
                updateSmokingLight(player);
            }
            player.m_21124_(ModMobEffects.SMOKING.get()).m_19557_();
        } else {
            if (!level.f_46443_) {
                removeSmokingLight(player);
            }
        }
    }

    private static void emitParticles(Player player) {
        Level level = player.m_9236_();
        Vec3 headPos = player.m_146892_();
        Vec3 look = player.m_20154_();
        if (level instanceof ServerLevel serverLevel) {
            int count = 1 + serverLevel.f_46441_.m_188503_(3);
            serverLevel.m_8767_(ParticleTypes.f_123777_, headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, 0, look.f_82479_, look.f_82480_, look.f_82481_, 0.1);
            if (count > 1) {
                for (int i = 1; i < count; i++) {
                    serverLevel.m_8767_(ParticleTypes.f_123777_, headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, 0, 
                        look.f_82479_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.1, 
                        look.f_82480_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.1, 
                        look.f_82481_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.1, 0.1);
                }
            }
        }
    }

    private static void updateSmokingLight(Player player) {
        Level level = player.m_9236_();
        // The light goes in the block above the player's position, and only if that block is air;
        // otherwise the previous light stays where it was.
        BlockPos pos = player.m_20183_().m_7494_();
        if (level.m_8055_(pos).m_60795_()) {
            BlockPos oldPos = smokingLights.get(player.m_20148_());
            // The old light is removed only if it lies elsewhere and is still the light block, so
            // a block that has since replaced it is left alone.
            if (oldPos != null && !oldPos.equals(pos) && level.m_8055_(oldPos).m_60713_(ModBlocks.SMOKING_LIGHT.get())) {
                level.m_7471_(oldPos, false);
            }
            // Flag 3 updates neighbours and sends the change to clients; when the position is
            // unchanged, the same block is placed again each tick.
            level.m_7731_(pos, ModBlocks.SMOKING_LIGHT.get().m_49966_(), 3);
            smokingLights.put(player.m_20148_(), pos);
        }
    }

    private static void removeSmokingLight(Player player) {
        // Removing the map entry first makes a repeat call for the same player do nothing.
        BlockPos pos = smokingLights.remove(player.m_20148_());
        if (pos != null) {
            Level level = player.m_9236_();
            // Only the light block is cleared, so any other block now at that position survives.
            if (level.m_8055_(pos).m_60713_(ModBlocks.SMOKING_LIGHT.get())) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Logout removes the player's light and map entries.
     */
    @SubscribeEvent public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() != null) cleanup(event.getEntity()); }
    @SubscribeEvent public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // By this event the player's level is the destination, so the light is removed from
            // the source level looked up on the server, and cleanup then finds no entry.
            BlockPos pos = smokingLights.remove(serverPlayer.m_20148_());
            ServerLevel from = serverPlayer.f_8924_.m_129880_(event.getFrom());
            if (pos != null && from != null && from.m_8055_(pos).m_60713_(ModBlocks.SMOKING_LIGHT.get())) {
                from.m_7471_(pos, false);
            }
        }
        if (event.getEntity() != null) cleanup(event.getEntity());
    }
    /**
     * Cleans up for the original player instance, whose UUID keys the map.
     */
    @SubscribeEvent public static void onPlayerClone(PlayerEvent.Clone event) { if (event.getOriginal() != null) cleanup(event.getOriginal()); }
    private static void cleanup(Player player) {
        removeSmokingLight(player);
        UUID uuid = player.m_20148_();
        smokingTracker.remove(uuid);
        cigaretteCount.remove(uuid);
        smokingLights.remove(uuid);
    }
}
