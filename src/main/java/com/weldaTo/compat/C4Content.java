/*
 * Creates and registers the charge block, its item, the detonator item, the thrown and
 * attached-visual entity types and the block entity type during the registry events, and keeps
 * each as a static reference for the rest of the code. Each registry gets its own callback. The
 * block entity type is built only if the C4 block can be found, either from the stored field or
 * from the block registry. Each getter returns null until its registry callback has run.
 */
package com.weldaTo.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class C4Content {
    public static final ResourceLocation C4_ID = new ResourceLocation("wariumtactics", "c4");
    public static final ResourceLocation C4_DETONATOR_ID = new ResourceLocation("wariumtactics", "c4_detonator");
    public static final ResourceLocation THROWN_C4_ID = new ResourceLocation("wariumtactics", "thrown_c4");
    public static final ResourceLocation ATTACHED_C4_VISUAL_ID =
            new ResourceLocation("wariumtactics", "attached_c4_visual");

    private static C4Block c4Block;
    private static Item c4Item;
    private static Item c4DetonatorItem;
    private static EntityType<ThrownC4Entity> thrownC4EntityType;
    private static EntityType<AttachedC4VisualEntity> attachedC4VisualEntityType;
    private static BlockEntityType<C4BlockEntity> c4BlockEntityType;

    private C4Content() {
    }

    @SubscribeEvent
    public static void registerContent(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.BLOCKS, helper -> {
            c4Block = new C4Block();
            helper.register(C4_ID, c4Block);
        });

        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            // Both items stack to one.
            c4Item = new C4Item(new Item.Properties().m_41487_(1));
            c4DetonatorItem = new C4DetonatorItem(new Item.Properties().m_41487_(1));
            helper.register(C4_ID, c4Item);
            helper.register(C4_DETONATOR_ID, c4DetonatorItem);
        });

        event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            // The thrown charge has a 0.35 by 0.2 hitbox, a client tracking range of 64 and
            // position updates every 2 ticks.
            thrownC4EntityType = EntityType.Builder.<ThrownC4Entity>m_20704_(ThrownC4Entity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.2F)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20712_("thrown_c4");
            helper.register(THROWN_C4_ID, thrownC4EntityType);

            // The attached visual is a tiny 0.05 box with tracking range 64 and updates every
            // tick.
            attachedC4VisualEntityType = EntityType.Builder.<AttachedC4VisualEntity>m_20704_(
                            AttachedC4VisualEntity::new, MobCategory.MISC)
                    .m_20699_(0.05F, 0.05F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20716_()
                    .m_20712_("attached_c4_visual");
            helper.register(ATTACHED_C4_VISUAL_ID, attachedC4VisualEntityType);
        });

        event.register(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, helper -> {
            // Falls back to the block registry when the field was not set by the block callback.
            Block block = c4Block != null ? c4Block : ForgeRegistries.BLOCKS.getValue(C4_ID);
            if (block instanceof C4Block c4) {
                // The type is built with no data fixer.
                c4BlockEntityType = BlockEntityType.Builder.m_155273_(C4BlockEntity::new, c4).m_58966_(null);
                helper.register(C4_ID, c4BlockEntityType);
            }
        });
    }

    @SubscribeEvent
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
    }

    public static C4Block c4Block() {
        return c4Block;
    }

    public static Item c4Item() {
        return c4Item;
    }

    public static EntityType<ThrownC4Entity> thrownC4EntityType() {
        return thrownC4EntityType;
    }

    public static EntityType<AttachedC4VisualEntity> attachedC4VisualEntityType() {
        return attachedC4VisualEntityType;
    }

    public static BlockEntityType<C4BlockEntity> c4BlockEntityType() {
        return c4BlockEntityType;
    }
}
