/*
 * Gives SmallFlakAutocannonCompat a fire context for the length of each
 * RACFireScriptProcedure.execute call. The HEAD hook pushes the world and the block position of
 * the given coordinates, and the RETURN hook pops it.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.SmallFlakAutocannonCompat;

import net.mcreator.crustychunks.procedures.RACFireScriptProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RACFireScriptProcedure.class, remap = false)
public class RACFireScriptSmallFlakContextMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void wariumtactics$pushSmallFlakContext(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
        // The push needs a Level, so a LevelAccessor of any other type skips it. m_274561_ turns
        // the double coordinates into the BlockPos.
        if (world instanceof Level level) {
            SmallFlakAutocannonCompat.pushFireContext(level, BlockPos.m_274561_(x, y, z));
        }
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void wariumtactics$popSmallFlakContext(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
        SmallFlakAutocannonCompat.popFireContext();
    }
}
