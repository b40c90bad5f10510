// Stand-in for Crusty Chunks (Warium): its blocks, kept plain.
package net.mcreator.crustychunks.init;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.block.CountermeasureDispenserBlock;
import net.mcreator.crustychunks.block.CrustyMachineBlock;
import net.mcreator.crustychunks.block.OrdinanceCoreBlock;
import net.mcreator.crustychunks.procedures.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModBlocks {
    public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, CrustyChunksMod.MODID);
    /** Blocks with a block entity, by id; each gets a block entity type of the same id. */
    public static final Map<String, RegistryObject<Block>> MACHINES = new LinkedHashMap<>();
    /** How worn an armour block is; welding lowers it, blasts raise it. */
    public static final IntegerProperty DAMAGE = IntegerProperty.m_61631_("damage", 0, 9);

    public static final RegistryObject<Block> AUTOCANNON_DRUM = machine("autocannon_drum", () -> new CrustyMachineBlock(null, AutocannonDrumReloadProcedure::execute));
    public static final RegistryObject<Block> ORDINANCE_CORE = machine("ordinance_core", OrdinanceCoreBlock::new);
    public static final RegistryObject<Block> OFFSET_ERA_1 = REGISTRY.register("offset_era_1", CrustyChunksModBlocks::facing);
    public static final RegistryObject<Block> OFFSET_ERA_2 = REGISTRY.register("offset_era_2", CrustyChunksModBlocks::facing);
    public static final RegistryObject<Block> OFFSET_ERA_3 = REGISTRY.register("offset_era_3", CrustyChunksModBlocks::facing);
    public static final RegistryObject<Block> OFFSET_ERA_4 = REGISTRY.register("offset_era_4", CrustyChunksModBlocks::facing);

    static {
        weapon("machine_gun", MGFireScriptProcedure::execute);
        weapon("heavy_machine_gun", HMGFireScriptProcedure::execute);
        weapon("light_machine_gun", LMGFireScriptBlockProcedure::execute);
        weapon("minigun", MinigunFireScriptProcedure::execute);
        weapon("autocannon", ACFireScriptProcedure::execute);
        weapon("light_autocannon", LACFireScriptProcedure::execute);
        weapon("rotary_auto_cannon", RACFireScriptProcedure::execute);
        weapon("battle_cannon_breech", BCFireScriptProcedure::execute);
        weapon("artillerybreech", ArtilleryFireScriptProcedure::execute);
        weapon("smoke_launcher", SmokeLauncherFireScriptProcedure::execute);
        weapon("strike_spear_missile_hardpoint", MissileHardpointFireProcedure::execute);
        weapon("item_incinerator", (w, x, y, z, s) -> ItemIncineratorOnTickUpdateProcedure.execute(w, x, y, z));
        weapon("jet_turbine", (w, x, y, z, s) -> JetTurbineUpdateTickProcedure.execute(w, x, y, z));
        weapon("power_reactor", (w, x, y, z, s) -> PowerReactorTickProcedure.execute(w, x, y, z));
        weapon("solar_generator", (w, x, y, z, s) -> SolarGeneratorTickProcedure.execute(w, x, y, z));
        weapon("mortar", null);
        weapon("fuel_tank", null);
        weapon("fuel_tank_input", null);
        machine("countermeasure_dispenser", CountermeasureDispenserBlock::new);
        for (String id : new String[]{"ordinance_thruster", "ordinance_fins", "ordinance_controller", "ordinance_heavy_warhead",
                "ordinance_incendiary_warhead", "ordinance_kinetic_head", "ordinance_cluster_warhead"})
            REGISTRY.register(id, CrustyChunksModBlocks::attached);
        REGISTRY.register("steel_plating", CrustyChunksModBlocks::armour);
        for (String id : new String[]{"type_1_bc_muzzle_brake", "type_2_bc_muzzle_brake"}) REGISTRY.register(id, CrustyChunksModBlocks::facing);
        for (String id : new String[]{"small_radar", "large_radar", "modular_radar_core"}) weapon(id, null);
        for (String id : new String[]{"aluminum_plating", "artillery_barrel", "machine_gun_barrel", "minigun_barrel", "battle_cannon_barrel", "land_mine",
                "rocket_pod", "large_rocket_pod", "radar_spear_missile_hardpoint",
                "fire_spear_missile_hardpoint", "seeker_spear_missile_hardpoint", "empty_missile_hardpoint", "flame_thrower", "gas_bomb",
                "small_bomb", "cluster_of_bombs", "fission_bomb", "fusion_bomb", "redstone_tnt"})
            REGISTRY.register(id, () -> new Block(props()));
    }

    private static BlockBehaviour.Properties props() { return BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(3.0F, 10.0F); }

    private static RegistryObject<Block> machine(String id, Supplier<Block> block) {
        RegistryObject<Block> o = REGISTRY.register(id, block);
        MACHINES.put(id, o);
        return o;
    }

    private static void weapon(String id, CrustyMachineBlock.TickScript tick) { machine(id, () -> new CrustyMachineBlock(tick, null)); }

    /** Facing any of the six ways. */
    private static Block facing() {
        return new Block(props()) {
            @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(BlockStateProperties.f_61372_); }
        };
    }

    /** Fixed to a floor, wall or ceiling, facing a horizontal way (the ordinance parts). */
    private static Block attached() {
        return new FaceAttachedHorizontalDirectionalBlock(props()) {
            @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_53179_, f_54117_); }
        };
    }

    private static Block armour() {
        return new Block(props()) {
            @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(DAMAGE); }
        };
    }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
