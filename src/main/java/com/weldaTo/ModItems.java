package com.weldaTo;

import com.weldaTo.compat.asval.AsValAnimatedItem;
import com.weldaTo.compat.ks23.Ks23AnimatedItem;
import com.weldaTo.compat.laserdesignator.LaserDesignatorScopeItem;
import com.weldaTo.compat.rscamera.CameraControlCardItem;
import com.weldaTo.compat.rscamera.CameraUpgradeItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own items that are not the item form of a block.
 */
public class ModItems {
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

        public static final RegistryObject<Item> GRENADE = ITEMS.register("grenade",
                () -> new Item(new Item.Properties()));

        // Thrown by hand; the entity arms its fuse on the first hit.
        public static final RegistryObject<Item> FLASHBANG = ITEMS.register("flashbang",
                () -> new GrenadeItem(new Item.Properties().m_41487_(16), FlashbangEntity::new));

        // Fired from launchers; the entity detonates on its first hit.
        public static final RegistryObject<Item> FLASHBANG_SHELL = ITEMS.register("flashbang_shell",
                () -> new Item(new Item.Properties()));

        // Thrown by hand like the flashbang; the gas cloud rises where it lands.
        public static final RegistryObject<Item> GAS_GRENADE = ITEMS.register("gas_grenade",
                () -> new GrenadeItem(new Item.Properties().m_41487_(16), GasGrenadeEntity::new));

        // Grenade launcher shells (GrenadeLauncherReloadProcedureMixin loads them).
        public static final RegistryObject<Item> GAS_GRENADE_SHELL = ITEMS.register("gas_grenade_shell",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> INCENDIARY_GRENADE_SHELL = ITEMS.register("incendiary_grenade_shell",
                () -> new Item(new Item.Properties()));

        // Loaded into Warium's autocannon drum (SmallFlakAutocannonCompat); LAC and RAC then fire flak shells.
        public static final RegistryObject<Item> SMALL_FLAK_SHELL = ITEMS.register("small_flak_shell",
                () -> new Item(new Item.Properties()));

        // Smoking: SmokingHandler wears one point off each per cigarette.
        public static final RegistryObject<Item> CIGARETTES = ITEMS.register("cigarettes",
                () -> new Item(new Item.Properties().m_41503_(20)));

        public static final RegistryObject<Item> LIGHTER = ITEMS.register("lighter",
                () -> new Item(new Item.Properties().m_41503_(100)));

        // Worn on the head; HelmetOverlayHandler draws its visor.
        public static final RegistryObject<Item> HEAVY_COMBAT_HELMET = ITEMS.register("heavy_combat_helmet",
                () -> new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));

        public static final RegistryObject<Item> FLASHLIGHT = ITEMS.register("flashlight",
                () -> new FlashlightItem(new Item.Properties().m_41487_(1)));

        public static final RegistryObject<Item> IGLA = ITEMS.register("igla",
                () -> new IglaItem(new Item.Properties().m_41487_(1)));

        // KS-23 shotgun and the 4-gauge shells it loads from the off hand; firing leaves an empty casing.
        public static final RegistryObject<Item> KS23 = ITEMS.register("ks23", Ks23AnimatedItem::new);

        public static final RegistryObject<Item> FOUR_GAUGE_BUCKSHOT = ITEMS.register("four_gauge_buckshot",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> FOUR_GAUGE_FLECHETTE = ITEMS.register("four_gauge_flechette",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> FOUR_GAUGE_ZVEZDA = ITEMS.register("four_gauge_zvezda",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> FOUR_GAUGE_SLUG = ITEMS.register("four_gauge_slug",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> FOUR_GAUGE_EMPTY = ITEMS.register("four_gauge_empty",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> AS_VAL = ITEMS.register("as_val", AsValAnimatedItem::new);

        // Illumination rounds (IlluminationOrdnanceCompat): the mortar shell and the artillery star shell are used on
        // Warium's mortar and breech, the flare charge loads the flare pistol from the off hand.
        public static final RegistryObject<Item> ILLUMINATION_MORTAR_SHELL = ITEMS.register("illumination_mortar_shell",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> ILLUMINATION_ARTILLERY_SHELL = ITEMS.register("illumination_artillery_shell",
                () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> ILLUMINATION_FLARE_CHARGE = ITEMS.register("illumination_flare_charge",
                () -> new Item(new Item.Properties()));

        // Remote camera upgrades (one slot each in the camera's upgrade menu) and the control card.
        public static final RegistryObject<Item> ZOOM_LENS_UPGRADE = ITEMS.register("zoom_lens_upgrade",
                () -> new CameraUpgradeItem(new Item.Properties().m_41487_(1), "Variable optical zoom"));
        public static final RegistryObject<Item> NV_PHOTOCELL = ITEMS.register("nv_photocell",
                () -> new CameraUpgradeItem(new Item.Properties().m_41487_(1), "Camera night vision"));
        public static final RegistryObject<Item> LASER_DESIGNATOR = ITEMS.register("laser_designator",
                () -> new CameraUpgradeItem(new Item.Properties().m_41487_(1), "Laser designation and FM sharing"));
        public static final RegistryObject<Item> REMOTE_WEAPONS_COMPUTER = ITEMS.register("remote_weapons_computer",
                () -> new CameraUpgradeItem(new Item.Properties().m_41487_(1), "Camera-assisted weapon control"));
        public static final RegistryObject<Item> STEEL_HOUSING = ITEMS.register("steel_housing",
                () -> new CameraUpgradeItem(new Item.Properties().m_41487_(1), "Steel camera reinforcement"));
        public static final RegistryObject<Item> CAMERA_CONTROL_CARD = ITEMS.register("camera_control_card",
                () -> new CameraControlCardItem(new Item.Properties().m_41487_(1)));

        // Handheld laser designator (SOFLAM).
        public static final RegistryObject<Item> LASER_DESIGNATOR_SCOPE = ITEMS.register("laser_designator_scope",
                () -> new LaserDesignatorScopeItem(new Item.Properties().m_41487_(1)));

        public static void register(IEventBus eventBus) {
                ITEMS.register(eventBus);
        }
}
