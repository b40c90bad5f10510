/*
 * Builds three creative-menu tabs for the wariumtactics namespace (main, decorations and work in
 * progress) through one deferred register that only takes effect once register is called with an
 * event bus. Each tab's display callback scans the whole item registry when its contents are
 * generated and keeps items whose namespace is wariumtactics. isDecoration and isWip then route
 * those items: the main tab takes items matching neither predicate, and the other two take what
 * each predicate accepts. Items are ordered by a rank function, then alphabetically by path.
 */
package com.weldaTo;

import java.util.Comparator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeModeTabs {

    /**
     * Tabs registered below are only queued here and enter the game's registry once register
     * passes this to the event bus; the namespace given must match the one the item filters
     * compare against.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "wariumtactics");

    /**
     * Main tab: the icon supplier resolves the flashbang item lazily, so that item must already be
     * registered when the icon is first built.
     */
    public static final RegistryObject<CreativeModeTab> WARIUM_TACTICS_TAB =
            CREATIVE_MODE_TABS.register("warium_tactics_tab", () ->
                    CreativeModeTab.builder()
                            .m_257737_(() -> new ItemStack((ItemLike) ModItems.FLASHBANG.get()))
                            .m_257941_(Component.m_237115_("creativetab.warium_tactics_tab"))
                            .m_257501_((parameters, output) -> {
                                // Runs whenever the tab's contents are generated rather than once
                                // at startup, so it sees items registered by then; none of the
                                // seven WIP paths satisfies isDecoration, so each mod item appears
                                // in exactly one of the three tabs.
                                ForgeRegistries.ITEMS.getValues().stream()
                                        .filter(item -> {
                                            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                                            // Guards against a null key before its namespace and
                                            // path are read, both here and again in the
                                            // comparator.
                                            return id != null
                                                    && "wariumtactics".equals(id.m_135827_())
                                                    && !isDecoration(id) && !isWip(id);
                                        })
                                        .sorted(Comparator
                                                .comparingInt((Item item) ->
                                                        familyRank(ForgeRegistries.ITEMS.getKey(item)))
                                                .thenComparing(item ->
                                                        ForgeRegistries.ITEMS.getKey(item).m_135815_()))
                                        .forEach(output::m_246326_);
                            })
                            .m_257652_()
            );

    /** Decorative blocks that get their own tab instead of the main one. */
    private static boolean isDecoration(ResourceLocation id) {
        // A path qualifies by the offset_era_ prefix or any one of five suffixes;
        // green_encased_rotorshaft matches, but a bare encased_rotorshaft does not, because each
        // suffix includes its leading underscore.
        String path = id.m_135815_();
        return path.startsWith("offset_era_")
                || path.endsWith("_encased_rotorshaft")
                || path.endsWith("_vertical_stabilizer")
                || path.endsWith("_horizontal_stabilizer")
                || path.endsWith("_slab_stabilizer")
                || path.endsWith("_countermeasure_dispenser");
    }

    /** Work-in-progress autocannon slab and wing parts, shown only in the WIP tab. */
    private static boolean isWip(ResourceLocation id) {
        // Exact path match only: a variant with any other prefix or suffix falls through to false
        // and stays in the main tab.
        return switch (id.m_135815_()) {
            case "double_autocannon_barrel_slab",
                 "double_autocannon_slab_wing",
                 "vertical_double_autocannon_barrel_slab",
                 "vertical_double_autocannon_slab_wing",
                 "aluminum_autocannon_barrel_slab",
                 "aluminum_double_autocannon_barrel_slab",
                 "vertical_aluminum_double_autocannon_barrel_slab" -> true;
            default -> false;
        };
    }

    /**
     * Decoration tab, filled with exactly the items isDecoration accepts and ordered by
     * decorationRank, then path.
     */
    public static final RegistryObject<CreativeModeTab> WARIUM_TACTICS_DECORATIONS_TAB =
            CREATIVE_MODE_TABS.register("warium_tactics_decorations_tab", () ->
                    CreativeModeTab.builder()
                            .m_257737_(() -> new ItemStack((ItemLike) ModBlocks.GREEN_ENCASED_ROTORSHAFT_ITEM.get()))
                            .m_257941_(Component.m_237115_("creativetab.warium_tactics_decorations_tab"))
                            .m_257501_((parameters, output) -> {
                                ForgeRegistries.ITEMS.getValues().stream()
                                        .filter(item -> {
                                            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                                            return id != null
                                                    && "wariumtactics".equals(id.m_135827_())
                                                    && isDecoration(id);
                                        })
                                        .sorted(Comparator
                                                .comparingInt((Item item) ->
                                                        decorationRank(ForgeRegistries.ITEMS.getKey(item)))
                                                .thenComparing(item ->
                                                        ForgeRegistries.ITEMS.getKey(item).m_135815_()))
                                        .forEach(output::m_246326_);
                            })
                            .m_257652_()
            );

    /**
     * WIP tab: no rank function here, so its items are listed purely by path in alphabetical
     * order.
     */
    public static final RegistryObject<CreativeModeTab> WARIUM_TACTICS_WIP_TAB =
            CREATIVE_MODE_TABS.register("warium_tactics_wip_tab", () ->
                    CreativeModeTab.builder()
                            .m_257737_(() -> new ItemStack((ItemLike) ModBlocks.DOUBLE_AUTOCANNON_SLAB_WING_ITEM.get()))
                            .m_257941_(Component.m_237115_("creativetab.warium_tactics_wip_tab"))
                            .m_257501_((parameters, output) -> {
                                ForgeRegistries.ITEMS.getValues().stream()
                                        .filter(item -> {
                                            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                                            return id != null
                                                    && "wariumtactics".equals(id.m_135827_())
                                                    && isWip(id);
                                        })
                                        .sorted(Comparator.comparing(item ->
                                                ForgeRegistries.ITEMS.getKey(item).m_135815_()))
                                        .forEach(output::m_246326_);
                            })
                            .m_257652_()
            );

    /**
     * Orders decorations as rotorshafts first, then stabilizers, then dispensers, with offset_era_
     * blocks last at 99; checks run top to bottom, so a path both starting with offset_era_ and
     * ending in _encased_rotorshaft gets 0, and a path matching none falls back to 50.
     */
    private static int decorationRank(ResourceLocation id) {
        String path = id.m_135815_();
        if (path.endsWith("_encased_rotorshaft")) return 0;
        if (path.endsWith("_vertical_stabilizer") || path.endsWith("_horizontal_stabilizer")
                || path.endsWith("_slab_stabilizer")) return 1;
        if (path.endsWith("_countermeasure_dispenser")) return 2;
        if (path.startsWith("offset_era_")) return 99;
        return 50;
    }

    /** Sort rank for the main tab; lower ranks are listed first. */
    private static int familyRank(ResourceLocation id) {
        // The first matching rule wins, so the order of checks matters: illumination_grenade
        // contains grenade and gets 5 before the illumination check could give it 6, and a path
        // holding both autocannon and mine gets 3 rather than 4.
        String path = id.m_135815_();

        // Cameras and remote weapon parts
        if (path.contains("camera") || path.contains("laser_designator") || path.contains("zoom_lens")
                || path.contains("photocell") || path.contains("remote_weapons") || path.contains("steel_housing"))
            return 0;

        // TV and heavy ordinance
        if (path.contains("tv_ordinance") || path.contains("ordinance_heavy")) return 1;

        // Cluster family
        if (path.contains("cluster") || path.contains("mine_cluster")) return 2;

        // Autocannons, rockets and mechanical parts
        if (path.contains("autocannon") || path.contains("hydra")
                || path.contains("encased_rotorshaft") || path.contains("stabilizer")) return 3;

        // Mines and explosives
        if (path.contains("mine") || path.equals("claymore") || path.startsWith("c4")) return 4;

        // Grenades, then illumination
        if (path.contains("grenade") || path.contains("flashbang")) return 5;
        // Flares and illumination items rank after grenades, but only for paths that mention
        // neither grenade nor flashbang.
        if (path.contains("illumination") || path.contains("flare")) return 6;

        // Shotgun ammo
        if (path.contains("gauge") || path.equals("ks23")) return 7;

        // Gear and smoking items
        if (path.contains("helmet") || path.contains("lighter") || path.contains("cigarette")
                || path.contains("flashlight")) return 8;

        // Paths matching no rule sort after every family; ties within a rank are broken by path in
        // the tab's comparator.
        return 9;
    }

    /**
     * Hands the queued tabs to the given bus; until this is called, none of the three tabs is
     * registered.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
