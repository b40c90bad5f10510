/*
 * Wires the mod's client visuals into the game through mod-bus events: entity renderers, particle
 * sprite providers, model layer definitions, a cigarette layer on player renderers, block render
 * layers and menu screens. The layer definitions registered here are what the AddLayers step bakes
 * from, so CigModel's location must be registered for its layer to build. Block layers and screen
 * bindings are deferred with enqueueWork to the main thread. Each handler only registers; the
 * behaviour sits in the renderers, models and screens it names.
 */
package com.weldaTo.client;

import com.weldaTo.ModBlocks;
import com.weldaTo.ModEntities;
import com.weldaTo.client.model.CigModel;
import com.weldaTo.client.model.HeavyCombatHelmetModel;
import com.weldaTo.client.model.Hydra70RocketModel;
import com.weldaTo.client.model.SoflamModel;
import com.weldaTo.client.particle.HydraWpSmokeScreenParticle;
import com.weldaTo.client.render.HydraRocketProjectileRenderer;
import com.weldaTo.client.render.HydraWhitePhosphorusRocketProjectileRenderer;
import com.weldaTo.client.render.InvisibleTvMissileCameraRenderer;
import com.weldaTo.client.render.MineClusterBombRenderer;
import com.weldaTo.client.render.MineClusterBombletRenderer;
import com.weldaTo.client.render.MineClusterRocketRenderer;
import com.weldaTo.client.render.NoOpEntityRenderer;
import com.weldaTo.client.render.TvOrdinanceBombRenderer;
import com.weldaTo.client.render.TvOrdinanceMissileRenderer;
import com.weldaTo.compat.HydraRocketContent;
import com.weldaTo.compat.MineClusterBombContent;
import com.weldaTo.compat.MineClusterWarheadContent;
import com.weldaTo.compat.RadarSlugFilterClient;
import com.weldaTo.compat.RadarSlugFilterFeature;
import com.weldaTo.compat.RadarTransponderClient;
import com.weldaTo.compat.RadarTransponderFeature;
import com.weldaTo.compat.RedstoneTimerBlock;
import com.weldaTo.compat.RedstoneTimerScreen;
import com.weldaTo.compat.StrikeWarheadContent;
import com.weldaTo.compat.rscamera.RsCameraUpgradeMenu;
import com.weldaTo.compat.rscamera.RsCameraUpgradeScreen;
import com.weldaTo.compat.turret.TurretGravityClient;
import com.weldaTo.compat.turret.TurretGravityFeature;
import com.weldaTo.compat.tvmissile.TvOrdinanceContent;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    /**
     * Each entity type gets one renderer factory; ThrownItemRenderer draws the entity as an item
     * sprite, and NoOpEntityRenderer serves entities that need a renderer but show nothing
     * themselves.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Grenades and grenade shells all use the plain item-sprite renderer, so their look comes
        // from the item the entity holds.
        event.registerEntityRenderer(ModEntities.FLASHBANG_ENTITY.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.FLASHBANG_SHELL_ENTITY.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.GAS_GRENADE_ENTITY.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.INCENDIARY_GRENADE_SHELL_ENTITY.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.GAS_GRENADE_SHELL_ENTITY.get(), ThrownItemRenderer::new);
        // TV Ordinance renderers
        event.registerEntityRenderer(ModEntities.TV_ORDINANCE_MISSILE.get(), TvOrdinanceMissileRenderer::new);
        event.registerEntityRenderer(ModEntities.TV_ORDINANCE_BOMB.get(), TvOrdinanceBombRenderer::new);
        event.registerEntityRenderer(ModEntities.TV_MISSILE_CAMERA.get(), InvisibleTvMissileCameraRenderer::new);
        // The flare and both illumination shells are drawn as item sprites as well.
        event.registerEntityRenderer(ModEntities.ILLUMINATION_FLARE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.ILLUMINATION_MORTAR_SHELL_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.ILLUMINATION_ARTILLERY_SHELL_PROJECTILE.get(), ThrownItemRenderer::new);
        // Hydra rockets; the white phosphorus cloud is seen only through its smoke particles
        event.registerEntityRenderer(HydraRocketContent.HYDRA_ROCKET_PROJECTILE.get(), HydraRocketProjectileRenderer::new);
        event.registerEntityRenderer(HydraRocketContent.HYDRA_WP_ROCKET_PROJECTILE.get(), HydraWhitePhosphorusRocketProjectileRenderer::new);
        event.registerEntityRenderer(HydraRocketContent.HYDRA_WP_CLOUD.get(), NoOpEntityRenderer::new);
        // Mine cluster ordnance; the heavy strike missile draws nothing of its own
        event.registerEntityRenderer(ModEntities.MINE_CLUSTER_BOMB.get(), MineClusterBombRenderer::new);
        event.registerEntityRenderer(ModEntities.MINE_CLUSTER_BOMBLET.get(), MineClusterBombletRenderer::new);
        event.registerEntityRenderer(ModEntities.MINE_CLUSTER_ROCKET.get(), MineClusterRocketRenderer::new);
        event.registerEntityRenderer(ModEntities.STRIKE_ORDINANCE_MISSILE.get(), NoOpEntityRenderer::new);
        // The remote camera's seat and camera, the laser glare and the older camera's entities draw
        // nothing; the older TV missile is drawn as its item sprite
        event.registerEntityRenderer(ModEntities.RS_CAMERA_SEAT_ENTITY.get(), NoOpEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.RS_REMOTE_CAMERA_ENTITY.get(), NoOpEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.CAMERA_SEAT_ENTITY.get(), NoOpEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.CAMERA_ENTITY.get(), NoOpEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.LASER_DESIGNATOR_GLARE.get(), NoOpEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.TV_MISSILE_ENTITY.get(), ThrownItemRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each particle type is bound to a provider built from its sprite set; the smoke screen
        // has a normal and a small variant, each with its own provider.
        event.registerSpriteSet(HydraRocketContent.HYDRA_WP_SMOKE_SCREEN.get(), HydraWpSmokeScreenParticle.Provider::new);
        event.registerSpriteSet(HydraRocketContent.HYDRA_WP_SMOKE_SCREEN_SMALL.get(), HydraWpSmokeScreenParticle.SmallProvider::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Go through every player skin renderer
        for (String skin : event.getSkins()) {
            LivingEntityRenderer<Player, PlayerModel<Player>> renderer = event.getSkin(skin);
            // A skin name with no renderer is skipped rather than failing the loop.
            if (renderer != null) {
                // Add our custom render layer to this player model
                renderer.m_115326_(new CigRenderLayer(renderer, new CigModel<>(event.getContext().m_174023_(CigModel.LAYER_LOCATION))));
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each location is paired with the static method that builds its mesh; a model baked from
        // a location without a definition here can't be built.
        event.registerLayerDefinition(HeavyCombatHelmetModel.LAYER_LOCATION, HeavyCombatHelmetModel::createBodyLayer);
        event.registerLayerDefinition(CigModel.LAYER_LOCATION, CigModel::createBodyLayer);
        event.registerLayerDefinition(Hydra70RocketModel.LAYER_LOCATION, Hydra70RocketModel::createBodyLayer);
        event.registerLayerDefinition(SoflamModel.LAYER_LOCATION, SoflamModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Both the render layer table and the screen registry are written from the main thread
        // through this deferred task rather than from the parallel setup worker.
        event.enqueueWork(() -> {
            // Cutout render layers for blocks with transparent texture parts
            ItemBlockRenderTypes.setRenderLayer(StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(MineClusterBombContent.CLUSTER_OF_MINES_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                    RedstoneTimerBlock.REDSTONE_TIMER.get(),
                    RenderType.m_110463_() 
            );
            ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.AIR_RAID_SIREN.get(),
                    RenderType.m_110463_()
            );

            // Each menu type is bound to a screen constructor, so when that menu is opened the
            // client builds the matching screen; a menu type left unbound has no screen to show.
            MenuScreens.m_96206_(
                    RedstoneTimerBlock.REDSTONE_TIMER_MENU.get(),
                    (RedstoneTimerBlock.RedstoneTimerMenu menu, Inventory inventory, Component title) ->
                            new RedstoneTimerScreen(menu, inventory, title)
            );

            // The radar, transponder and gravity bindings pair each feature's menu with the Screen
            // nested in its client class.
            MenuScreens.m_96206_(
                    RadarSlugFilterFeature.RADAR_MENU.get(),
                    (RadarSlugFilterFeature.RadarMenu menu, Inventory inventory, Component title) ->
                            new RadarSlugFilterClient.Screen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    RadarTransponderFeature.TRANSPONDER_MENU.get(),
                    (RadarTransponderFeature.TransponderMenu menu, Inventory inventory, Component title) ->
                            new RadarTransponderClient.Screen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    TurretGravityFeature.GRAVITY_MENU.get(),
                    (TurretGravityFeature.GravityMenu menu, Inventory inventory, Component title) ->
                            new TurretGravityClient.Screen(menu, inventory, title)
            );

            // The camera upgrade binding is the fifth and last; its screen takes the same menu,
            // inventory and title triple as the others.
            MenuScreens.m_96206_(
                    RsCameraUpgradeMenu.RS_CAMERA_UPGRADE_MENU.get(),
                    (RsCameraUpgradeMenu menu, Inventory inventory, Component title) ->
                            new RsCameraUpgradeScreen(menu, inventory, title)
            );
        });
    }
}
