/*
 * Lets the crusty_chunks countermeasure_dispenser block entity type accept blocks that are
 * ColoredCountermeasureDispenserBlock. The hook runs after BlockEntityType.isValid has computed
 * its answer. It only turns false into true, and only for that one registered type with those
 * blocks. Every other result is returned unchanged.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.ColoredCountermeasureDispenserBlock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntityType.class)
public abstract class CountermeasureBlockEntityTypeMixin {
    private static final ResourceLocation COUNTERMEASURE_TYPE =
            new ResourceLocation("crusty_chunks", "countermeasure_dispenser");

    @Inject(method = "isValid", at = @At("RETURN"), cancellable = true)
    private void wariumTactics$acceptColoredCountermeasures(
            BlockState state,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A true result is kept as is, so this hook never rejects a block the original check
        // accepted.
        if (cir.getReturnValue()) return;
        if (!(state.m_60734_() instanceof ColoredCountermeasureDispenserBlock)) return;

        BlockEntityType<?> self = (BlockEntityType<?>) (Object) this;
        // The type is matched by its registry id rather than by instance, so only the type
        // registered under COUNTERMEASURE_TYPE is widened.
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(self);
        if (COUNTERMEASURE_TYPE.equals(id)) {
            cir.setReturnValue(true);
        }
    }
}
