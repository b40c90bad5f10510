// Stand-in for Crusty Chunks (Warium): its block entity types, one for each of its machine blocks, kept plain.
package net.mcreator.crustychunks.init;

import java.util.LinkedHashMap;
import java.util.Map;
import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.block.entity.CrustyMachineBlockEntity;
import net.mcreator.crustychunks.block.entity.FuelTankBlockEntity;
import net.mcreator.crustychunks.block.entity.ItemIncineratorBlockEntity;
import net.mcreator.crustychunks.block.entity.LightAutocannonBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, CrustyChunksMod.MODID);
    private static final Map<String, RegistryObject<BlockEntityType<?>>> BY_ID = new LinkedHashMap<>();

    public static final RegistryObject<BlockEntityType<?>> LIGHT_AUTOCANNON = register("light_autocannon", LightAutocannonBlockEntity::new);
    public static final RegistryObject<BlockEntityType<?>> ITEM_INCINERATOR = register("item_incinerator", ItemIncineratorBlockEntity::new);
    public static final RegistryObject<BlockEntityType<?>> FUEL_TANK = register("fuel_tank", (pos, state) -> new FuelTankBlockEntity(BY_ID.get("fuel_tank").get(), pos, state, 16000));
    public static final RegistryObject<BlockEntityType<?>> FUEL_TANK_INPUT = register("fuel_tank_input", (pos, state) -> new FuelTankBlockEntity(BY_ID.get("fuel_tank_input").get(), pos, state, 1000));

    static {
        for (String id : CrustyChunksModBlocks.MACHINES.keySet())
            if (!BY_ID.containsKey(id)) register(id, (pos, state) -> new CrustyMachineBlockEntity(BY_ID.get(id).get(), pos, state));
    }

    private static RegistryObject<BlockEntityType<?>> register(String id, BlockEntityType.BlockEntitySupplier<?> factory) {
        RegistryObject<BlockEntityType<?>> o = REGISTRY.register(id, () -> BlockEntityType.Builder.m_155273_(factory, CrustyChunksModBlocks.MACHINES.get(id).get()).m_58966_(null));
        BY_ID.put(id, o);
        return o;
    }

    /** The type of a machine block's block entity (a countermeasure dispenser's for any dispenser). */
    public static BlockEntityType<?> typeOf(Block block) {
        var id = ForgeRegistries.BLOCKS.getKey(block);
        RegistryObject<BlockEntityType<?>> o = id != null && id.m_135827_().equals(CrustyChunksMod.MODID) ? BY_ID.get(id.m_135815_()) : null;
        return o != null ? o.get() : BY_ID.get("countermeasure_dispenser").get();
    }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
