/*
 * Registers the mine cluster warhead and its submunition with the Warium API once that API reports
 * ready, then binds the munition to the warhead item from MineClusterWarheadContent. The static
 * flag turns later ready events into no-ops, and the work only happens if the API exposes its
 * munitions service.
 */
package com.weldaTo.compat;

import com.wariumapi.WariumApi;
import com.wariumapi.event.WariumApiReadyEvent;
import com.wariumapi.munitions.MunitionFlag;
import com.wariumapi.munitions.MunitionKind;
import com.wariumapi.munitions.WarheadFlag;
import com.wariumapi.munitions.profile.MunitionProfile;
import com.wariumapi.munitions.profile.WarheadProfile;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MineClusterWarheadApiCompat {
    public static final ResourceLocation MINE_CLUSTER_WARHEAD_ID =
            new ResourceLocation("wariumtactics", "mine_cluster_warhead");
    public static final ResourceLocation MINE_CLUSTER_MUNITION_ID =
            new ResourceLocation("wariumtactics", "mine_cluster_submunition");

    /**
     * Set before the service lookup, so if the service is absent, registration is not retried on a
     * later event.
     */
    private static boolean registered;

    private MineClusterWarheadApiCompat() {
    }

    @SubscribeEvent
    public static void onWariumApiReady(WariumApiReadyEvent event) {
        if (registered) {
            return;
        }
        registered = true;

        WariumApi.get().munitions().ifPresent(service -> {
            // The warhead is registered first, and the munition profile below refers to it through
            // MINE_CLUSTER_WARHEAD_ID.
            service.registerWarhead(MINE_CLUSTER_WARHEAD_ID, new WarheadProfile(
                    1.0D,
                    0.0D,
                    0.0D,
                    EnumSet.of(WarheadFlag.CLUSTER),
                    Map.of("submunitions", 4.0D, "places_mines", 1.0D)));

            service.registerMunition(MINE_CLUSTER_MUNITION_ID, new MunitionProfile(
                    MunitionKind.BOMB,
                    1.0D,
                    0.01D,
                    MINE_CLUSTER_WARHEAD_ID,
                    EnumSet.noneOf(MunitionFlag.class),
                    Map.of("split_time_ticks", 30.0D, "submunitions", 4.0D)));

            // get() on the item's RegistryObject needs item registration to have run already, so
            // this event must come after the Forge registries are filled.
            service.bindMunition(MINE_CLUSTER_MUNITION_ID,
                    MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_ITEM.get());
        });
    }
}
