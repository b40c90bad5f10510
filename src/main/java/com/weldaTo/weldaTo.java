/*
 * Mod entry point for wariumtactics. Its constructor attaches the feature modules, each deferred
 * register and the two config specs to the mod event bus, and registers the network packets
 * through ModNetworking.register(). It also adds mod-bus listeners for common setup, creative tab
 * contents and client setup. Client setup gives four blocks the cutout render layer, and the tab
 * listener puts the mod's items into vanilla creative tabs.
 */
package com.weldaTo;

import com.weldaTo.compat.HeavyMineBlock;
import com.weldaTo.compat.HydraRocketContent;
import com.weldaTo.compat.MineClusterBombContent;
import com.weldaTo.compat.MineClusterWarheadContent;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.RadarSlugFilterFeature;
import com.weldaTo.compat.RadarTransponderFeature;
import com.weldaTo.compat.RedstoneTimerBlock;
import com.weldaTo.compat.StrikeWarheadContent;
import com.weldaTo.compat.VsExplosionForcePatcher;
import com.weldaTo.compat.turret.TurretGravityFeature;
import com.weldaTo.config.WariumTacticsClientConfig;
import com.weldaTo.config.WariumTacticsServerConfig;
import com.weldaTo.compat.rscamera.RsCameraUpgradeMenu;
import com.weldaTo.compat.tvmissile.TvOrdinanceContent;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(weldaTo.MODID)
public class weldaTo {
    /**
     * Must equal the namespace that the deferred registers and the network channel spell out as
     * wariumtactics themselves; changing only this one would split them apart.
     */
    public static final String MODID = "wariumtactics";

    public static final Logger LOGGER = LogUtils.getLogger();

    public weldaTo() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Radar Slug & Filter System
        RadarSlugFilterFeature.init(modEventBus);
        // Radar transponder (IFF) menu
        RadarTransponderFeature.init(modEventBus);
        // Turret gravity menu and its packet
        TurretGravityFeature.init(modEventBus);

        // Deferred registers only add entries when the mod bus fires the registry events, so they
        // must all be attached here during construction; one attached later would miss those
        // events.
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMobEffects.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        StrikeWarheadContent.BLOCKS.register(modEventBus);
        StrikeWarheadContent.ITEMS.register(modEventBus);
        // Touching these static fields loads HeavyMineBlock and creates its RegistryObjects; the
        // block itself comes from HeavyMineBlock::new when the register fires.
        HeavyMineBlock.BLOCKS.register(modEventBus);
        HeavyMineBlock.ITEMS.register(modEventBus);
        HydraRocketContent.BLOCKS.register(modEventBus);
        HydraRocketContent.ITEMS.register(modEventBus);
        HydraRocketContent.BLOCK_ENTITIES.register(modEventBus);
        HydraRocketContent.ENTITIES.register(modEventBus);
        HydraRocketContent.PARTICLES.register(modEventBus);
        MineClusterWarheadContent.BLOCKS.register(modEventBus);
        MineClusterWarheadContent.ITEMS.register(modEventBus);
        MineClusterBombContent.BLOCKS.register(modEventBus);
        MineClusterBombContent.ITEMS.register(modEventBus);
        MineClusterBombContent.BLOCK_ENTITIES.register(modEventBus);

        // Remote camera upgrade menu; TV ordnance nose warhead block and item
        RsCameraUpgradeMenu.init(modEventBus);
        TvOrdinanceContent.BLOCKS.register(modEventBus);
        TvOrdinanceContent.ITEMS.register(modEventBus);



        // The timer's block entity and menu types are registered along with its block;
        // UpdateTimerDelayPacket relies on that block entity class to apply a delay.
        RedstoneTimerBlock.BLOCKS.register(modEventBus);
        RedstoneTimerBlock.ITEMS.register(modEventBus);
        RedstoneTimerBlock.BLOCK_ENTITIES.register(modEventBus);
        RedstoneTimerBlock.MENUS.register(modEventBus);

        // The CLIENT config is read only on the client, and the SERVER config belongs to each
        // world on the server side.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, WariumTacticsClientConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, WariumTacticsServerConfig.SPEC);

        // NETWORKING (packets)
        ModNetworking.register();

        // Valkyrien Skies explosion force patch on common setup
        modEventBus.addListener(VsExplosionForcePatcher::onCommonSetup);

        // Register creative tab additions
        modEventBus.addListener(this::addCreative);

        // FMLClientSetupEvent fires only on a physical client, so clientSetup and its render layer
        // work never run on a dedicated server.
        modEventBus.addListener(this::clientSetup);

        MinecraftForge.EVENT_BUS.register(this);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Setup events can run in parallel. enqueueWork defers the render layers to the main
        // thread (the menu screens are bound in client/ClientModEvents).
        event.enqueueWork(() -> {
            // Each call sets only its own block's layer, so the four can come in any order; get()
            // works here because registration has finished by client setup.
            ItemBlockRenderTypes.setRenderLayer(
                    HeavyMineBlock.HEAVY_LAND_MINE.get(),
                    RenderType.m_110463_() // CUTOUT (alpha-tested)
            );

            ItemBlockRenderTypes.setRenderLayer(
                    StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get(),
                    RenderType.m_110463_()
            );

            ItemBlockRenderTypes.setRenderLayer(
                    RedstoneTimerBlock.REDSTONE_TIMER.get(),
                    RenderType.m_110463_() // CUTOUT
            );

            ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.AIR_RAID_SIREN.get(), RenderType.m_110463_());
        });
    }


    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared with ==. FLASHBANG is accepted in this branch and again in the
        // next, one entry for each matching tab.
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.accept(ModItems.GRENADE);
            event.accept(ModItems.FLASHBANG);
        }

        if (event.getTabKey() == CreativeModeTabs.f_256797_
                || event.getTabKey() == CreativeModeTabs.f_256750_
                || event.getTabKey() == CreativeModeTabs.f_257028_
        ) {
            event.accept(ModItems.FLASHBANG);
            event.accept(ModItems.FLASHBANG_SHELL);
            // The first three entries are RegistryObjects passed to accept; the last four go
            // through m_246326_ with items resolved by get().
            event.m_246326_(ModBlocks.AIR_RAID_SIREN_ITEM.get());
            event.m_246326_(StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_ITEM.get());
            event.m_246326_(HeavyMineBlock.HEAVY_LAND_MINE_ITEM.get());
            event.m_246326_(RedstoneTimerBlock.REDSTONE_TIMER_ITEM.get());
        }
    }
}
