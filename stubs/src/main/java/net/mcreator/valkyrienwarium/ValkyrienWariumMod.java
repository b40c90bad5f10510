// Stand-in for Valkyrien Warium: its content that this mod names by id, put in the Forge registries
// when the class loads (the host loads it with the vanilla content).
package net.mcreator.valkyrienwarium;

import net.mcreator.valkyrienwarium.block.AdvancedWarningSystemBlock;
import net.mcreator.valkyrienwarium.block.ControlSeatBlock;
import net.mcreator.valkyrienwarium.block.DragHandleBlock;
import net.mcreator.valkyrienwarium.block.EncasedRotorshaftBlock;
import net.mcreator.valkyrienwarium.block.HorizontalStabilizerBlock;
import net.mcreator.valkyrienwarium.block.SlabStabilizerBlock;
import net.mcreator.valkyrienwarium.block.VerticalWingBlock;
import net.mcreator.valkyrienwarium.block.VwEntityBlock;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.mcreator.valkyrienwarium.procedures.BearingOnTickProcedure;
import net.mcreator.valkyrienwarium.procedures.LargeRadarTickProcedure;
import net.mcreator.valkyrienwarium.procedures.RotorshaftTickProcedure;
import net.mcreator.valkyrienwarium.procedures.SmallRadarTickProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class ValkyrienWariumMod {
    public static final String MODID = "valkyrien_warium";
    public static final EntityType<SeatEntityEntity> SEAT_ENTITY = EntityType.Builder.m_20704_(SeatEntityEntity::new, MobCategory.MISC).m_20699_(0.6F, 0.6F).m_20712_("seat_entity");

    private static final VwEntityBlock.Tick ROTORSHAFT = (l, p, s) -> RotorshaftTickProcedure.execute(l, p.m_123341_(), p.m_123342_(), p.m_123343_(), s);
    private static final VwEntityBlock.Tick BEARING = (l, p, s) -> BearingOnTickProcedure.execute(l, p.m_123341_(), p.m_123342_(), p.m_123343_());

    static {
        block("encased_rotorshaft", new EncasedRotorshaftBlock());
        block("rotorshaft", new VwEntityBlock(ROTORSHAFT));
        block("rotor_shaft", new VwEntityBlock(ROTORSHAFT));
        block("rotator_shaft", new VwEntityBlock(BEARING)); // the turret rotator's shaft: its tick is the bearing's
        block("rotator", new VwEntityBlock(BEARING));
        block("vertical_rotator", new VwEntityBlock(BEARING));
        block("vertical_wing", new VerticalWingBlock());
        block("horizontal_stabilizer", new HorizontalStabilizerBlock());
        block("slab_stabilizer", new SlabStabilizerBlock());
        block("small_radar", new VwEntityBlock((l, p, s) -> SmallRadarTickProcedure.execute(l, p.m_123341_(), p.m_123342_(), p.m_123343_(), s)));
        block("modular_radar_core", new VwEntityBlock((l, p, s) -> LargeRadarTickProcedure.execute(l, p.m_123341_(), p.m_123342_(), p.m_123343_(), s)));
        block("advanced_warning_system", new AdvancedWarningSystemBlock());
        block("drag_handle", new DragHandleBlock());
        block("control_seat", new ControlSeatBlock());
        for (String id : new String[]{"vehicle_control_node", "strike_spear_missile_hardpoint", "large_rocket_pod", "ordinance_core"})
            block(id, new VwEntityBlock(null));
        for (String id : new String[]{"multi_configure_tool", "tool_configurer", "control_shifter", "vehicular_wrench", "multi_attatchment_tool", "linker", "multi_linker_tool"})
            ForgeRegistries.ITEMS.standInRegister(id(id), new Item(new Item.Properties().m_41487_(1)));
        ForgeRegistries.ENTITY_TYPES.standInRegister(id("seat_entity"), SEAT_ENTITY);
    }

    private ValkyrienWariumMod() { }

    /** Host: loads this class, which registers the content above once. */
    public static void standInBootstrap() { }

    private static ResourceLocation id(String path) { return new ResourceLocation(MODID, path); }

    private static void block(String path, Block block) {
        ForgeRegistries.BLOCKS.standInRegister(id(path), block);
        ForgeRegistries.ITEMS.standInRegister(id(path), new BlockItem(block, new Item.Properties()));
        if (block instanceof VwEntityBlock eb) ForgeRegistries.BLOCK_ENTITY_TYPES.standInRegister(id(path), eb.blockEntityType);
    }
}
